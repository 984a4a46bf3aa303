// Stand-in for Facebook SDK 3.x com.facebook.Response (a sign-in service, not served by any registry here): the
// answer to a Request, which always succeeds.
package com.facebook;

public class Response {

	Response() {
	}
}

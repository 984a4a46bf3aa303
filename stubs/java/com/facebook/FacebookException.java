// Stand-in for Facebook SDK 3.x com.facebook.FacebookException (a sign-in service, not served by any registry here).
package com.facebook;

public class FacebookException extends RuntimeException {
}

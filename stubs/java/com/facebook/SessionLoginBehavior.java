// Stand-in for Facebook SDK 3.x com.facebook.SessionLoginBehavior (a sign-in service, not served by any registry
// here). The stand-in's login is the same whatever the behaviour.
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}

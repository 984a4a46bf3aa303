// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (not served by any registry
// here): the reason a connection failed. The stand-in clients always connect, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.BitmapDescriptor (not served by any
// registry here): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

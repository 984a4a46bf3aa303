// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.MarkerOptions (not served by any
// registry here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}

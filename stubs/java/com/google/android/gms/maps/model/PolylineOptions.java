// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.PolylineOptions (not served by any
// registry here).
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions add(LatLng... points) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}
}

// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.LatLng (not served by any registry
// here).
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

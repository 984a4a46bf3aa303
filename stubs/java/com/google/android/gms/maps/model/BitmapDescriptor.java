// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.BitmapDescriptor (not served by any
// registry here): a marker image, a drawable resource or a hue of the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int mResourceId;
	final float mHue;

	BitmapDescriptor(int resourceId, float hue) {
		mResourceId = resourceId;
		mHue = hue;
	}
}

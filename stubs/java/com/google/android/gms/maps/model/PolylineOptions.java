// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.PolylineOptions (not served by any
// registry here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor;
	float mWidth;
	boolean mGeodesic;

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}
}

// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.CameraUpdateFactory (not served by
// any registry here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}

	/** Moves the target and keeps zoom, tilt and bearing. */
	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			}
		};
	}
}

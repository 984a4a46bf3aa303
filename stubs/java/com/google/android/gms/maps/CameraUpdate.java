// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.CameraUpdate (not served by any
// registry here): a change of the camera, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	abstract CameraPosition apply(CameraPosition current);
}

// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.GoogleMap (not served by any
// registry here): keeps the camera and the markers it is given; it renders nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera);
	}

	/** There is no animation: the camera is there at once and the callback hears onFinish. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker();
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}
}

// Stand-in for Google Play Services' old com.google.android.gms.location.LocationClient (not served by any
// registry here): hands on to Android's LocationManager, so the GPS provider's fixes reach the listeners on the
// main looper and getLastLocation() is the GPS provider's last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mCallbacks;
	private android.location.LocationListener mListener;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	@Override
	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	@Override
	public void disconnect() {
		if (mListener != null) {
			mLocationManager.removeUpdates(mListener);
			mListener = null;
		}
		mConnected = false;
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	public Location getLastLocation() {
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (mListener != null) {
			mLocationManager.removeUpdates(mListener);
		}
		mListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
	}
}

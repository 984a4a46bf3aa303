// Stand-in for Google Play Services' old com.google.android.gms.location.LocationClient (not served by any
// registry here): hands on to Android's LocationManager, so the GPS provider's fixes reach the listeners on the
// main looper and getLastLocation() is the GPS provider's last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mCallbacks;
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();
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
		for (android.location.LocationListener l : mListeners.values()) {
			mLocationManager.removeUpdates(l);
		}
		mListeners.clear();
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
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		removeLocationUpdates(listener);
		mListeners.put(listener, l);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, l, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener l = mListeners.remove(listener);
		if (l != null) {
			mLocationManager.removeUpdates(l);
		}
	}
}

// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.SupportMapFragment (not served by
// any registry here): a support Fragment with a plain view whose map is ready from the start.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public SupportMapFragment() {
	}

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}

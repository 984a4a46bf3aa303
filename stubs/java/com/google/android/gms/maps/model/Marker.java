// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.Marker (not served by any registry
// here): a marker on the map, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
}

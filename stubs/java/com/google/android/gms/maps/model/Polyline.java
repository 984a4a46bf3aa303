// Stand-in for Google Play Services' old maps API, com.google.android.gms.maps.model.Polyline (not served by any registry
// here): a line on the map, made by GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

public final class Polyline {
}

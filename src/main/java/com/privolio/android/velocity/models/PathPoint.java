/*
 * Holds a latitude and longitude read from the JSON keys "lat" and "long". It converts to and from
 * android Location objects and copies only the two coordinates each way.
 */
package com.privolio.android.velocity.models;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class PathPoint {

    @SerializedName("lat")
    private double mLat;
    @SerializedName("long")
    private double mLong;

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public void setLong(double aLong) {
        this.mLong = aLong;
    }

    /**
     * The new Location gets the provider name "gps" and only latitude and longitude. Time,
     * accuracy and altitude keep their defaults.
     */
    public Location toLocation() {
        Location location = new Location("gps");
        location.setLatitude(mLat);
        location.setLongitude(mLong);
        return location;
    }

    /**
     * Reads only the argument and never this object's fields, returning a new point; a null
     * location throws.
     */
    public PathPoint getPathPointFromLocation(Location location) {
        PathPoint pPoint = new PathPoint();
        pPoint.setLat(location.getLatitude());
        pPoint.setLong(location.getLongitude());
        return pPoint;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

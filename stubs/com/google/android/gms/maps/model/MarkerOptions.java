/*
 * Stand-in for Google Play services maps' MarkerOptions (not served here): the point a marker is
 * put at.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}

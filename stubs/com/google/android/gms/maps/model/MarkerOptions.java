/*
 * Stand-in for Google Maps (a renderer, not rebuilt): where a marker goes and how it looks.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

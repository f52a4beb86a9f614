/*
 * Stand-in for Google Maps (a renderer, not rebuilt): a marker the map keeps.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}

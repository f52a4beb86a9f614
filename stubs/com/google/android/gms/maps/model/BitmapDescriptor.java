/*
 * Stand-in for Google Maps (a renderer, not rebuilt): a marker image, here only the hue of the
 * default marker.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}

/*
 * Stand-in for Google Maps (a renderer, not rebuilt): makes marker images.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}

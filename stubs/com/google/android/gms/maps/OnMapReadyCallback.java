/*
 * Stand-in for Google Maps (a renderer, not rebuilt): told when a map is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}

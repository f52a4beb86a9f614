/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a point on
 * the map view, in pixels.
 */
package com.zentatec.ngx.map;

public class SKScreenPoint {

    final float x;
    final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

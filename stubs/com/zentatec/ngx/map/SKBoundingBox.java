/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the box
 * between two opposite corners.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKBoundingBox {

    final SKCoordinate corner;
    final SKCoordinate oppositeCorner;

    public SKBoundingBox(SKCoordinate corner, SKCoordinate oppositeCorner) {
        this.corner = corner;
        this.oppositeCorner = oppositeCorner;
    }
}

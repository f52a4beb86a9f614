/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a position
 * fix.
 */
package com.zentatec.ngx.positioner;

import com.zentatec.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;
    /**
     * In metres
     */
    private final double horizontalAccuracy;

    public SKPosition(SKCoordinate coordinate, double horizontalAccuracy) {
        this.coordinate = coordinate;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}

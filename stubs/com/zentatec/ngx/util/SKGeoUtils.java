/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): distances
 * on the earth.
 */
package com.zentatec.ngx.util;

import com.zentatec.ngx.SKCoordinate;

public class SKGeoUtils {

    /**
     * Mean earth radius in metres
     */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * The great-circle (haversine) distance in metres
     */
    public static double calculateAirDistanceBetweenCoordinates(SKCoordinate first, SKCoordinate second) {
        double dLat = Math.toRadians(second.getLatitude() - first.getLatitude());
        double dLon = Math.toRadians(second.getLongitude() - first.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(first.getLatitude())) * Math.cos(Math.toRadians(second.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a
 * latitude/longitude pair.
 */
package com.zentatec.ngx;

public class SKCoordinate {

    private double latitude;
    private double longitude;

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * "[lat, lon]", which the app reads back as a JSON array.
     */
    @Override
    public String toString() {
        return "[" + latitude + ", " + longitude + "]";
    }
}

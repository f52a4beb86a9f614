/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): names a
 * coordinate after the nearest of a few built-in places within PLACE_RADIUS, else gives the
 * coordinate as text. The real engine reads names from the map data, which is not read here.
 */
package com.zentatec.ngx.reversegeocode;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.util.SKGeoUtils;

public class SKReverseGeocoderManager {

    /**
     * In metres
     */
    private static final double PLACE_RADIUS = 3000;

    private static final SKPlace[] PLACES = {
            new SKPlace("Waikiki", new SKCoordinate(21.2793, -157.8292)),
            new SKPlace("Downtown Honolulu", new SKCoordinate(21.3069, -157.8583)),
            new SKPlace("Tumon", new SKCoordinate(13.5145, 144.8066)),
            new SKPlace("Hollywood", new SKCoordinate(34.0928, -118.3287)),
            new SKPlace("Las Vegas Strip", new SKCoordinate(36.1147, -115.1728)),
            new SKPlace("Times Square", new SKCoordinate(40.7580, -73.9855)),
            new SKPlace("Union Square", new SKCoordinate(37.7880, -122.4075)),
    };

    private static final SKReverseGeocoderManager instance = new SKReverseGeocoderManager();

    public static SKReverseGeocoderManager getInstance() {
        return instance;
    }

    public SKPlace reverseGeocodePosition(SKCoordinate coordinate) {
        SKPlace nearest = null;
        double nearestDistance = PLACE_RADIUS;
        for (SKPlace place : PLACES) {
            double distance = SKGeoUtils.calculateAirDistanceBetweenCoordinates(coordinate, place.coordinate);
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest != null ? nearest : new SKPlace(coordinate.toString(), coordinate);
    }

    /**
     * A named place
     */
    public static class SKPlace {

        private final String name;
        private final SKCoordinate coordinate;

        SKPlace(String name, SKCoordinate coordinate) {
            this.name = name;
            this.coordinate = coordinate;
        }

        public String getName() {
            return name;
        }
    }
}

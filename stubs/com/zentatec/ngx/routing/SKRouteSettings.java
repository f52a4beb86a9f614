/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): what route
 * to calculate.
 */
package com.zentatec.ngx.routing;

import com.zentatec.ngx.SKCoordinate;

public class SKRouteSettings {

    SKCoordinate startCoordinate;
    SKCoordinate destinationCoordinate;
    SKRouteMode routeMode = SKRouteMode.CAR_SHORTEST;
    private int maximumReturnedRoutes = 1;
    private boolean routeExposed;

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    /**
     * Only the straight route is ever found, so one route comes back whatever the maximum.
     */
    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    /**
     * Each mode with its speed in metres per second: 5 km/h walking, 40 km/h by car.
     */
    public enum SKRouteMode {
        PEDESTRIAN(5 / 3.6),
        CAR_SHORTEST(40 / 3.6);

        final double speed;

        SKRouteMode(double speed) {
            this.speed = speed;
        }
    }
}

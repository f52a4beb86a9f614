/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a calculated
 * route.
 */
package com.zentatec.ngx.routing;

public class SKRouteInfo {

    private final int routeID;
    /**
     * In metres
     */
    private final int distance;
    /**
     * In seconds
     */
    private final int estimatedTime;

    SKRouteInfo(int routeID, int distance, int estimatedTime) {
        this.routeID = routeID;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeID;
    }

    public int getDistance() {
        return distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    @Override
    public String toString() {
        return "route " + routeID + ": " + distance + " m, " + estimatedTime + " s";
    }
}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told of the
 * routes calculated.
 */
package com.zentatec.ngx.routing;

public interface SKRouteListener {

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

    void onOnlineRouteComputationHanging(int status);

    enum SKRoutingErrorCode {
        /**
         * The start or the destination is not set.
         */
        MISSING_ARGUMENT
    }
}

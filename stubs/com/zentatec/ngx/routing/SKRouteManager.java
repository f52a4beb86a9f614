/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): calculates a
 * route as one straight leg from the start to the destination, its air distance at the speed of
 * its mode, and tells the listener on the main thread. Routes are not drawn.
 */
package com.zentatec.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.util.SKGeoUtils;

public class SKRouteManager {

    private static final SKRouteManager instance = new SKRouteManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SKRouteListener routeListener;
    private SKAdvisorSettings advisorSettings;
    private SKCoordinate currentRouteDestination;
    private int lastRouteID;

    public static SKRouteManager getInstance() {
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void calculateRoute(final SKRouteSettings route) {
        final SKRouteListener listener = routeListener;
        if (route.startCoordinate == null || route.destinationCoordinate == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.MISSING_ARGUMENT);
                }
            });
            return;
        }
        double distance = SKGeoUtils.calculateAirDistanceBetweenCoordinates(route.startCoordinate,
                route.destinationCoordinate);
        final SKRouteInfo routeInfo = new SKRouteInfo(++lastRouteID, (int) Math.round(distance),
                (int) Math.round(distance / route.routeMode.speed));
        currentRouteDestination = route.destinationCoordinate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRouteCalculationCompleted(routeInfo);
                listener.onAllRoutesCompleted();
            }
        });
    }

    public void clearCurrentRoute() {
        currentRouteDestination = null;
    }

    /**
     * The destination of the route calculated last, or null once it is cleared
     */
    public SKCoordinate getCurrentRouteDestination() {
        return currentRouteDestination;
    }

    /**
     * The route is not drawn, so the camera is left as it is.
     */
    public void zoomToRoute(float zoomFactor, float zoomFactorPedestrian, int paddingLeft, int paddingTop,
                            int paddingRight, int paddingBottom, int duration) {
    }

    public void renderRouteAsPedestrian(int routeID) {
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }
}

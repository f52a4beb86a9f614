/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): navigates
 * along the route calculated last. The map follows each reported position, and the destination
 * is reached once a position comes within DESTINATION_RADIUS of it.
 */
package com.zentatec.ngx.navigation;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.util.SKGeoUtils;

public class SKNavigationManager implements SKCurrentPositionListener {

    /**
     * In metres
     */
    private static final double DESTINATION_RADIUS = 20;

    private static final SKNavigationManager instance = new SKNavigationManager();

    private SKMapSurfaceView mapView;
    private SKNavigationListener navigationListener;
    private SKNavigationSettings navigationSettings;
    private SKCoordinate destination;

    public static SKNavigationManager getInstance() {
        return instance;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void startNavigation(SKNavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
        destination = SKRouteManager.getInstance().getCurrentRouteDestination();
    }

    public void stopNavigation() {
        destination = null;
    }

    /**
     * Called with each position reported to SKPositionerManager.
     */
    @Override
    public void onCurrentPositionUpdate(SKPosition position) {
        if (destination == null) {
            return;
        }
        if (mapView != null) {
            mapView.animateToLocation(position.getCoordinate(), 0);
        }
        if (SKGeoUtils.calculateAirDistanceBetweenCoordinates(position.getCoordinate(), destination)
                <= DESTINATION_RADIUS) {
            destination = null;
            if (navigationListener != null) {
                navigationListener.onDestinationReached();
            }
        }
    }
}

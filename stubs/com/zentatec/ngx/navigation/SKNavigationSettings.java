/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): how to
 * navigate, kept as set.
 */
package com.zentatec.ngx.navigation;

public class SKNavigationSettings {

    private SKNavigationType navigationType = SKNavigationType.REAL;
    private SKNavigationMode navigationMode;
    private boolean showRealGPSPositions;
    private boolean splitRouteEnabled;

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setNavigationMode(SKNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
    }

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setSplitRouteEnabled(boolean splitRouteEnabled) {
        this.splitRouteEnabled = splitRouteEnabled;
    }

    /**
     * REAL: follows the reported positions.
     */
    public enum SKNavigationType {
        REAL
    }

    public enum SKNavigationMode {
        PEDESTRIAN
    }
}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): keeps the
 * current position and hands each new one to the navigation.
 */
package com.zentatec.ngx.positioner;

import com.zentatec.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {

    private static final SKPositionerManager instance = new SKPositionerManager();

    private SKPosition currentGPSPosition;

    public static SKPositionerManager getInstance() {
        return instance;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentGPSPosition = position;
        SKNavigationManager.getInstance().onCurrentPositionUpdate(position);
    }

    /**
     * The last reported position, or null
     */
    public SKPosition getCurrentGPSPosition() {
        return currentGPSPosition;
    }
}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the library
 * singleton. It keeps whether it is initialised, where its resources are and its connectivity
 * mode; it loads nothing.
 */
package com.zentatec.ngx;

import android.content.Context;

public class SKMaps {

    private static final SKMaps instance = new SKMaps();

    private boolean initialized;
    private String mapResourcesPath;
    /**
     * 1 online, 2 offline
     */
    private byte connectivityMode;

    public static SKMaps getInstance() {
        return instance;
    }

    /**
     * Initialises the library with the app's settings: the map resources folder and the
     * connectivity mode. The caller tells its SKMapsInitializationListener.
     */
    public void initializeSKMaps(Context context, String mapResourcesPath, byte connectivityMode) {
        this.mapResourcesPath = mapResourcesPath;
        this.connectivityMode = connectivityMode;
        initialized = true;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    public void setConnectivityMode(byte connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    public void destroySKMaps() {
        initialized = false;
    }
}

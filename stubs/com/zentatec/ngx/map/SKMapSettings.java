/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the display
 * settings of a map view, kept as set.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.trail.SKTrailSettings;

public class SKMapSettings {

    private boolean currentPositionShown = true;
    private SKHeadingMode headingMode = SKHeadingMode.NONE;
    private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    private SKTrailSettings trailSettings;

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public void setTrailSettings(SKTrailSettings trailSettings) {
        this.trailSettings = trailSettings;
    }

    public enum SKHeadingMode {
        NONE,
        ROTATING_MAP
    }

    public enum SKMapDisplayMode {
        MODE_2D,
        MODE_3D
    }
}

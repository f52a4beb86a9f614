/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the settings
 * of the trail drawn behind the position, kept as set.
 */
package com.zentatec.ngx.trail;

public class SKTrailSettings {

    private boolean pedestrianTrailEnabled;
    private int pedestrianTrailSmoothLevel;

    public void setPedestrianTrailEnabled(boolean pedestrianTrailEnabled, int pedestrianTrailSmoothLevel) {
        this.pedestrianTrailEnabled = pedestrianTrailEnabled;
        this.pedestrianTrailSmoothLevel = pedestrianTrailSmoothLevel;
    }
}

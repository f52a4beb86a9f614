/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the state of
 * a turn-by-turn navigation. No turn advice is worked out here, so none is sent.
 */
package com.zentatec.ngx.navigation;

public class SKNavigationState {

    public enum SKStreetType {
    }
}

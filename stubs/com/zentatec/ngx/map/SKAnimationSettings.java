/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): how an
 * annotation appears. Nothing is drawn, so both look the same.
 */
package com.zentatec.ngx.map;

public enum SKAnimationSettings {
    ANIMATION_NONE,
    ANIMATION_POP_OUT
}

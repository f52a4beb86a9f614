/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told of each
 * new position.
 */
package com.zentatec.ngx.positioner;

public interface SKCurrentPositionListener {

    void onCurrentPositionUpdate(SKPosition currentPosition);
}

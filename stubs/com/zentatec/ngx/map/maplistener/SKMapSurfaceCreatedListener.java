/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): told when a
 * map view is ready to use.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapViewHolder;

public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);
}

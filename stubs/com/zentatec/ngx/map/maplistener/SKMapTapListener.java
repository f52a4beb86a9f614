/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): taps on the
 * map, outside any annotation.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

public interface SKMapTapListener {

    void onSingleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);

    void onDoubleTap(SKScreenPoint point);
}

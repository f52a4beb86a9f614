/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): holds the
 * tile core for SKTileManager.
 */
package com.zentatec.ngx.tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SKTileWrapper {

    final SKTileCore tileCore;

    SKTileWrapper(SKTileCore tileCore) {
        this.tileCore = tileCore;
    }

    /**
     * A new list of the tile ids; an empty one for null.
     */
    static List<String> toList(String[] tiles) {
        return tiles == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(tiles));
    }
}

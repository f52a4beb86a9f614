/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the tile
 * calls of the native core. The tiles belong to the renderer's map data, which is not read here,
 * so it holds no tiles: none exist, none is found.
 */
package com.zentatec.ngx.tile;

class SKTileCore {

    float existingtilespercentage(float longitude, float latitude, int tileType, short operation) {
        return 0;
    }

    SKTileContent getspecifictile(int tileType, int mapVersion, int operation, int zoomLevel, boolean centerPoint) {
        return null;
    }

    String gettexttileforroadtile(int roadTileID, int operation, int textTileZoomLevel) {
        return null;
    }

    String[] gettilesinboundingbox(int tileType, int minX, int minY, int maxX, int maxY, int operation,
                                   int mapVersion, byte zoomLevel) {
        return new String[0];
    }
}

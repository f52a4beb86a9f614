/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the content
 * of a map tile.
 */
package com.zentatec.ngx.tile;

public class SKTileContent {
}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the build
 * settings that versioning/SKLibraryVersioningManager reports.
 */
package com.zentatec.ngx;

public class Config {

    public static final String VERSION_FILE_NAME = "mapversions.json";

    /**
     * Root of the map files; SKPackageManager builds the package URLs from the server setting.
     */
    public static final String MAP_CHUNKS_URL = "http://cdn.portal.example/map/";
}

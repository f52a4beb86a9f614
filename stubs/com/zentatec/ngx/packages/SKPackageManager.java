/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): keeps the
 * offline map packages added, and names the URLs of a package's files on the server that the
 * system property traveldoor.server points at.
 */
package com.zentatec.ngx.packages;

import java.util.HashMap;
import java.util.Map;

public class SKPackageManager {

    private static final String DEFAULT_SERVER = "http://cdn.portal.example";

    private static final SKPackageManager instance = new SKPackageManager();

    /**
     * The folder of each package, by code
     */
    private final Map<String, String> offlinePackages = new HashMap<>();

    public static SKPackageManager getInstance() {
        return instance;
    }

    public void addOfflinePackage(String packagePath, String packageCode) {
        offlinePackages.put(packageCode, packagePath);
    }

    /**
     * The files lie at /map/version/code.ext on the server. Japanese packages lie beside the others.
     */
    public SKPackageURLInfo getURLInfoForPackageWithCode(String packageCode, int mapVersion, boolean isJP) {
        return new SKPackageURLInfo(System.getProperty("traveldoor.server", DEFAULT_SERVER) + "/map/"
                + mapVersion + "/" + packageCode);
    }
}

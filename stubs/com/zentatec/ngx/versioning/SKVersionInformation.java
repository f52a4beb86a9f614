/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): one map
 * version.
 */
package com.zentatec.ngx.versioning;

public class SKVersionInformation {

    private final int versionNumber;

    public SKVersionInformation(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getVersionNumber() {
        return versionNumber;
    }
}

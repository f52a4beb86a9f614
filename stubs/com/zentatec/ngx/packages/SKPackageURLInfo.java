/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): where the
 * four files of a map package are downloaded from.
 */
package com.zentatec.ngx.packages;

public class SKPackageURLInfo {

    private final String baseURL;

    /**
     * @param baseURL the files' URL up to the file extension
     */
    SKPackageURLInfo(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getMapURL() {
        return baseURL + ".skm";
    }

    public String getTexturesURL() {
        return baseURL + ".txg";
    }

    public String getNgiFileURL() {
        return baseURL + ".ngi";
    }

    public String getNgiDatFileURL() {
        return baseURL + ".ngi.dat";
    }
}

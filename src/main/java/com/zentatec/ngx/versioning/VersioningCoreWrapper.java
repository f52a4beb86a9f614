/*
 * Implements VersioningCoreService by forwarding each call to the native-backed
 * VersioningCoreManager. Array results that come back null are turned into an empty int array or
 * an empty list, so callers can iterate without null checks. Scalar and boolean results pass
 * through unchanged.
 */
package com.zentatec.ngx.versioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper class which will do simple nullchecks before accessing the core methods
 */
class VersioningCoreWrapper implements VersioningCoreService {
    /**
     * The core manager
     */
    private VersioningCoreManager versioningCoreManager;

    /**
     * Constructor with the required versioning core manager param
     *
     * @param versioningCoreManager The version manager
     */
    VersioningCoreWrapper(VersioningCoreManager versioningCoreManager) {
        this.versioningCoreManager = versioningCoreManager;
    }

    @Override
    public boolean updateToVersion(int mapVersion) {
        // The native boolean is returned as is; MapUpdateHelper returns it as its own update
        // result.
        return versioningCoreManager.updatetoversion(mapVersion);
    }

    @Override
    public void deleteMapVersion(int mapVersion) {
        versioningCoreManager.deletemapversion(mapVersion);
    }

    @Override
    public int getUpdateStatus() {
        return versioningCoreManager.updatemapversionstatus();
    }

    @Override
    public int getLocalMapVersion() {
        return versioningCoreManager.getlocalmapversion();
    }

    @Override
    public int[] getLocalMapVersionList() {
        int[] localvList = versioningCoreManager.getlocalmapversionlist();
        // A null native list becomes a zero-length array, so loops over local versions simply do
        // nothing.
        if (localvList == null) {
            localvList = new int[0];
        }
        return localvList;
    }

    @Override
    public boolean updateMapVersion(int mapVersion) {
        return versioningCoreManager.updatemapversion(mapVersion);
    }

    @Override
    public List<SKVersionInformation> getRemoteMapVersionList() {
        SKVersionInformation[] remoteList = versioningCoreManager.getremotemapversionlist();

        // A new ArrayList is filled on each call, so callers get a modifiable list. A null native
        // array yields an empty list, for which MapUpdateHelper returns false.
        List<SKVersionInformation> remoteVersionInfoList = new ArrayList<>();

        if (remoteList != null) {
            remoteVersionInfoList.addAll(Arrays.asList(remoteList));
        }
        return remoteVersionInfoList;
    }

    @Override
    public boolean downloadMetadata(int mapVersion) {
        return versioningCoreManager.downloadmetadata(mapVersion);
    }

    @Override
    public int getMetadataStatus(int mapVersion) {
        return versioningCoreManager.metadatastatus(mapVersion);
    }


}

package com.zentatec.ngx.versioning;

import com.zentatec.ngx.util.SKLogging;

import java.util.List;

/**
 * Class which provides an interface, a helper class,
 * which is used by clients to update to a specific map version
 */
class MapUpdateHelper {
    /**
     * The tag used for logging
     */
    private static final String logTag = MapUpdateHelper.class.getSimpleName();
    /**
     * The versioning core service
     */
    private VersioningCoreService versioningService;

    /**
     * Creates the helper
     *
     * @param versioningService the versioning core service
     */
    MapUpdateHelper(VersioningCoreService versioningService) {
        this.versioningService = versioningService;
    }

    /**
     * Updates the map to the given version, or to the first remote version if the given one is not in the list
     *
     * @param mapVersion        the requested map version
     * @param remoteVersionList the remote versions
     * @return the result of the update call, false if the list is null or empty
     */
    public boolean updateMapToVersion(int mapVersion, List<SKVersionInformation> remoteVersionList) {
        // A null or empty list returns false without calling the versioning service.
        if (remoteVersionList != null && !remoteVersionList.isEmpty()) {
            SKVersionInformation toBeUpdated = null;

            // The first entry with a matching number wins, so duplicates later in the list are
            // ignored.
            for (SKVersionInformation versionInformation : remoteVersionList) {
                if (versionInformation.getVersionNumber() == mapVersion) {
                    toBeUpdated = versionInformation;
                    break;
                }
            }

            boolean mapVersionSet = false;
            // When the requested version is not in the list, the first list entry is used instead.
            // The log calls it the latest, so the list order decides the fallback.
            if (toBeUpdated == null) {
                mapVersionSet = versioningService.updateToVersion(remoteVersionList.get(0).getVersionNumber());
                SKLogging.writeLog(logTag, " Map was not updated to requested remote version "
                                + " = " + mapVersion + " because it is not a valid map version",
                        (byte) 0);
                SKLogging.writeLog(logTag, " Map was updated to latest remote version "
                                + " = " + remoteVersionList.get(0).getVersionNumber() + " mapVersionSet ="
                                + mapVersionSet,
                        (byte) 0);
            } else {
                mapVersionSet = versioningService.updateToVersion(toBeUpdated.getVersionNumber());
                SKLogging.writeLog(logTag, " Map was updated to requested remote version "
                        + " = " + mapVersion + " mapVersionSet=" + mapVersionSet, (byte) 0);
            }
            // This is the service's own result, so false can also mean the update call itself
            // failed.
            return mapVersionSet;
        } else {
            return false;
        }
    }

}

/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the calls
 * into the versioning core that VersioningCoreWrapper makes through the native library.
 */
package com.zentatec.ngx.versioning;

import java.util.List;

interface VersioningCoreService {

    boolean updateToVersion(int mapVersion);

    void deleteMapVersion(int mapVersion);

    int getUpdateStatus();

    int getLocalMapVersion();

    int[] getLocalMapVersionList();

    boolean updateMapVersion(int mapVersion);

    List<SKVersionInformation> getRemoteMapVersionList();

    boolean downloadMetadata(int mapVersion);

    int getMetadataStatus(int mapVersion);
}

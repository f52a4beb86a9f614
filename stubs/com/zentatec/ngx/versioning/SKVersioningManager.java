/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): passes what
 * the versioning core reports on to the app's listener. The core (VersioningCoreManager and its
 * native library) is never loaded here, so coreService stays unset and nothing is reported.
 */
package com.zentatec.ngx.versioning;

import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

public class SKVersioningManager {

    static final String TAG = "SKVersioningManager";

    private static final SKVersioningManager instance = new SKVersioningManager();

    VersioningCoreService coreService;
    /**
     * Whether the version file was asked for at startup
     */
    boolean isSet;
    final Notifier notifier = new Notifier();
    private SKMapVersioningListener mapVersioningListener;

    public static SKVersioningManager getInstance() {
        return instance;
    }

    public void setMapVersioningListener(SKMapVersioningListener listener) {
        mapVersioningListener = listener;
    }

    /**
     * Compares the newest remote version with the local one.
     */
    void onVersionFileUpdated() {
        int localVersion = coreService.getLocalMapVersion();
        int newestVersion = localVersion;
        for (SKVersionInformation version : coreService.getRemoteMapVersionList()) {
            newestVersion = Math.max(newestVersion, version.getVersionNumber());
        }
        if (newestVersion > localVersion) {
            notifier.onNewVersion(newestVersion);
        } else {
            notifier.onNoNewVersion();
        }
    }

    /**
     * Tells the listener, when there is one.
     */
    class Notifier {

        void onNewVersion(int version) {
            if (mapVersioningListener != null) {
                mapVersioningListener.onNewVersionDetected(version);
            }
        }

        void onNoNewVersion() {
            if (mapVersioningListener != null) {
                mapVersioningListener.onNoNewVersionDetected();
            }
        }

        void onVersionFileTimeout() {
            if (mapVersioningListener != null) {
                mapVersioningListener.onVersionFileDownloadTimeout();
            }
        }

        /**
         * The listener has no call for metadata; the status is only logged by the caller.
         */
        void onMetadataCallback(int status) {
        }
    }
}

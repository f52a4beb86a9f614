package com.zentatec.ngx.versioning;

import com.zentatec.ngx.util.SKLogging;

/**
 * The versioning core manager library
 * Used as a bridge to the ngnative lib from the SDK
 */
class VersioningCoreManager {
    /**
     * Loads the ngnative lib
     */
    static {
        // Runs when the class loads, before any native method here can be called. A missing
        // library fails at this point.
        System.loadLibrary("ngnative");
    }

    private native int setversioncallbacks(String classname, String newversion, String metadataversion);

    private native boolean updatetothirdpartyversion(int version);

    private native int getlocalmapversionthirdparty();

    private native int[] getlocalmapversionlistthirdparty();

    private native void deletethirdpartymapversion(int version);

    /**
     * Creates the versioning core manager and registers the native callbacks
     */
    VersioningCoreManager() {
        // The native side looks up these callbacks by internal class name (with slashes) and by
        // method name. Renaming the class, the package or either method breaks that lookup, even
        // though nothing in Java calls them.
        setversioncallbacks("com/zentatec/ngx/versioning/VersioningCoreManager", "newversioncallback", "metadatacallback");
    }


    /**
     * The call back called from the native side when the version file update finished
     */
    private void newversioncallback() {

        SKVersioningManager versioningManager = SKVersioningManager.getInstance();
        // The status is read again from the core rather than passed in by the native caller.
        int status = versioningManager.coreService.getUpdateStatus();

        switch (status) {
            case -1:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = -1 nothing to update", (byte) 0);
                break;
            case 0:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = 0  success ", (byte) 0);
                break;
            case 1:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = 1 in process", (byte) 0);
                break;
            case -2:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = -2 timeout ", (byte) 0);
                break;
            default:
                SKLogging.writeLog(SKVersioningManager.TAG,
                        "UNKNOWN version file update status",
                        (byte) 1);
                break;

        }
        // isSet only changes what gets logged here and how status -1 is handled below.
        if (versioningManager.isSet) {
            SKLogging.writeLog(SKVersioningManager.TAG, "Request done at  startup ", (byte) 0);
        } else {
            SKLogging.writeLog(SKVersioningManager.TAG, "Request was NOT done at startup ", (byte) 0);
        }

        // Statuses 1 (in process) and unknown values are only logged and notify no one.
        switch (status) {
            case 0:
                versioningManager.onVersionFileUpdated();
                break;
            case -1:
                // "Nothing to update" still counts as an update when isSet is true; otherwise
                // listeners get onNoNewVersion.
                if (versioningManager.isSet) {
                    versioningManager.onVersionFileUpdated();
                } else {
                    SKLogging.writeLog(SKVersioningManager.TAG, " No version detected " + " status = -1 ", (byte) 0);
                    versioningManager.notifier.onNoNewVersion();
                }
                break;
            case -2:
                SKLogging.writeLog(SKVersioningManager.TAG, " Timeout for downloading the version file ", (byte) 0);
                versioningManager.notifier.onVersionFileTimeout();
                break;
            default:
                break;
        }
    }

    /**
     * The call back is called from the native side when the meta data request finished
     *
     * @param status A status specifying if the operation was successfully or not
     */
    private void metadatacallback(int status) {
        SKVersioningManager versioningService = SKVersioningManager.getInstance();
        SKLogging.writeLog(SKVersioningManager.TAG, "Meta data callback " + status, (byte) 0);
        // The status is passed to the notifier unchanged, without interpretation.
        versioningService.notifier.onMetadataCallback(status);
    }

    /**
     * Updates the map to the given version
     *
     * @param mapVersion the map version to be updated
     * @return the result reported by the native lib
     */
    native boolean updatetoversion(int mapVersion);

    /**
     * Deletes the given map version
     *
     * @param mapVersion the version of the map to be removed
     */
    native void deletemapversion(int mapVersion);

    /**
     * Gets the latest local map version
     *
     * @return the local map version
     */
    native int getlocalmapversion();

    /**
     * Gets the version file update status
     *
     * @return the update status
     */
    native int updatemapversionstatus();

    /**
     * Gets the local map version list
     *
     * @return the local map versions
     */
    native int[] getlocalmapversionlist();

    /**
     * Updates the map version
     *
     * @param version the version to be updated
     * @return the result reported by the native lib
     */
    native boolean updatemapversion(int version);

    /**
     * Retrieves all the remote map information for each available version
     */
    native SKVersionInformation[] getremotemapversionlist();

    /**
     * Starts the meta data download for a specific version
     *
     * @param version the version to be downloaded
     * @return the result reported by the native lib
     */
    native boolean downloadmetadata(int version);

    /**
     * Gets the meta data status for a specific version
     *
     * @param version the map version
     * @return the meta data status
     */
    native int metadatastatus(int version);

}

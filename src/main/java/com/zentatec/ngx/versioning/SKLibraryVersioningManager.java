/*
 * Reports fixed identity strings for the library (SDK version, library type, traffic flag) and
 * derives a deployment environment label from the configured chunks URL and version file name.
 */
package com.zentatec.ngx.versioning;

import com.zentatec.ngx.Config;

public class SKLibraryVersioningManager {

    public String getSDKVersion() {
        return "3.3.0";
    }

    public String getMapVersionFileName() {
        return Config.VERSION_FILE_NAME;
    }

    public String getLibraryType() {
        return "publicSDK";
    }

    public String isTrafficUsed() {
        return "false";
    }

    public String getEnvironment() {
        String environment = "production";
        // The URL check runs first, so a chunks URL containing ng-dev gives test even when the
        // file name contains staging.
        if (Config.MAP_CHUNKS_URL.contains("ng-dev")) {
            environment = "test";
        } else if (getMapVersionFileName().contains("staging")) {
            environment = "staging";
        }
        return environment;
    }
}

/*
 * Turns a geofencing status code into a fixed English message for the log, so a failed geofence
 * request can be reported in readable form.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;

/**
 * Log text for the error codes of the geofencing API.
 */
public class GeofenceErrorMessages {

    // The geofencing API's status codes (GeofenceStatusCodes).
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    private static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now (location access off?)";
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences are registered for this app";
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents were given to add geofences";
            // Codes other than the three listed fall through here and keep their number, so 7
            // gives "Unknown geofence error: 7".
            default:
                return "Unknown geofence error: " + errorCode;
        }
    }
}

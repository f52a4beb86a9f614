/*
 * Stand-in for Google Play services location (not rebuilt): reads the intent GeofencingApi sends
 * (the transition and the request ids of the geofences that triggered it).
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";
    /** The error an intent that carries no transition reports: geofencing is not available. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(id).setTransitionTypes(transition).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getErrorCode() {
        return hasError() ? GEOFENCE_NOT_AVAILABLE : 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}

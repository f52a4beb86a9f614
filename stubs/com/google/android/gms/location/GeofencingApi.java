/*
 * Stand-in for Google Play services geofencing (not rebuilt): keeps the geofences it is given with
 * their PendingIntent, watches Android's LocationManager while it holds any, and when a location
 * falls inside a kept circle the device was not inside before, sends that circle's PendingIntent
 * with an ENTER that GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private static class Kept {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Kept(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    private final Map<String, Kept> kept = new LinkedHashMap<>();
    private Context context;
    private android.location.LocationListener listener;

    /**
     * Does not check that the client is connected, and the geofences live only in this object,
     * whereas Play services keeps them in a system service.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        if (context != client.getContext()) {
            // Another app process: nothing registered by the last one is kept.
            kept.clear();
            listener = null;
        }
        context = client.getContext();
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        boolean enterAtOnce = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.getGeofences()) {
            Kept fence = new Kept(geofence, pendingIntent);
            // Without the initial trigger, a device already inside gets no ENTER until it comes back in.
            fence.inside = !enterAtOnce && last != null && geofence.contains(last);
            kept.put(geofence.getRequestId(), fence);
        }
        if (listener == null) {
            listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(location);
                }
            };
            FusedLocationProviderApi.listen(context, listener, 0, true);
        }
        if (last != null) {
            onLocation(last);
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String requestId : requestIds) {
            kept.remove(requestId);
        }
        if (kept.isEmpty() && listener != null) {
            FusedLocationProviderApi.locationManager(client.getContext()).removeUpdates(listener);
            listener = null;
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    private void onLocation(Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Kept> it = kept.values().iterator(); it.hasNext(); ) {
            Kept fence = it.next();
            if (fence.expiresAt < now) {
                it.remove();
                continue;
            }
            boolean inside = fence.geofence.contains(location);
            // Only ENTER is ever sent. Leaving a circle just clears inside, whereas Play services
            // also sends the EXIT and DWELL transitions a geofence asks for.
            if (inside && !fence.inside && (fence.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                if (!entered.containsKey(fence.pendingIntent)) {
                    entered.put(fence.pendingIntent, new ArrayList<String>());
                }
                entered.get(fence.pendingIntent).add(fence.geofence.getRequestId());
            }
            fence.inside = inside;
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : entered.entrySet()) {
            Intent event = new Intent();
            event.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
            event.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entry.getValue());
            try {
                entry.getKey().send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "geofence PendingIntent cancelled", e);
            }
        }
    }
}

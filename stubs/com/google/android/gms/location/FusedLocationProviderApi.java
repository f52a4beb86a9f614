/*
 * Stand-in for Google Play services location (not rebuilt): the last location and location
 * updates come from Android's LocationManager (GPS and network providers).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    /**
     * Does not check that the client is connected, which the Play services API requires.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client.getContext());
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Uses only the interval and whether the priority is PRIORITY_HIGH_ACCURACY; the fastest
     * interval is ignored. It returns nothing, unlike the Play services method, which returns a
     * PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, platformListener);
        listen(client.getContext(), platformListener, request.getInterval(),
                request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager(client.getContext()).removeUpdates(platformListener);
        }
    }

    /** Registers the listener with the network provider, and the GPS provider when precise fixes are wanted. */
    static void listen(Context context, android.location.LocationListener listener, long interval, boolean precise) {
        LocationManager manager = locationManager(context);
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (precise && provider.equals(LocationManager.GPS_PROVIDER))) {
                manager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
            }
        }
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

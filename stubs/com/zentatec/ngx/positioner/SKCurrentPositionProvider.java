/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): reports the
 * positions that Android's LocationManager gives.
 */
package com.zentatec.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKCurrentPositionProvider {

    private static final long MIN_UPDATE_TIME = 1000;

    private final LocationManager locationManager;
    private SKCurrentPositionListener currentPositionListener;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public SKCurrentPositionProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCurrentPositionListener(SKCurrentPositionListener listener) {
        currentPositionListener = listener;
    }

    /**
     * Asks for updates from each chosen provider that the device has.
     */
    public void requestLocationUpdates(boolean useGps, boolean useNetwork, boolean usePassive) {
        for (String provider : providers(useGps, useNetwork, usePassive)) {
            locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, locationListener,
                    Looper.getMainLooper());
        }
    }

    /**
     * Reports the newest last known location of all the providers, if there is one.
     */
    public void requestUpdateFromLastPosition() {
        Location newest = null;
        for (String provider : providers(true, true, true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            report(newest);
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    private List<String> providers(boolean useGps, boolean useNetwork, boolean usePassive) {
        List<String> chosen = new ArrayList<>();
        for (String provider : locationManager.getAllProviders()) {
            if ((useGps && provider.equals(LocationManager.GPS_PROVIDER))
                    || (useNetwork && provider.equals(LocationManager.NETWORK_PROVIDER))
                    || (usePassive && provider.equals(LocationManager.PASSIVE_PROVIDER))) {
                chosen.add(provider);
            }
        }
        return chosen;
    }

    private void report(Location location) {
        if (currentPositionListener != null) {
            currentPositionListener.onCurrentPositionUpdate(new SKPosition(
                    new SKCoordinate(location.getLatitude(), location.getLongitude()), location.getAccuracy()));
        }
    }
}

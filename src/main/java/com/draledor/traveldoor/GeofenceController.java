/*
 * Runs as an Android service that keeps a set of circular geofences registered with Google Play
 * location services, each firing only on entry. onCreate sets the shared instance and the stores,
 * then loadGeofences fills the Geofence list from two SharedPreferences stores, and only then
 * buildGoogleApiClient starts an asynchronous connection. onConnected registers the loaded list,
 * and onResult logs a failed registration. refreshGeofences later replaces every registered and
 * stored geofence with a caller-supplied list, keeping one Gson JSON string per geofence id in the
 * prefs store.
 */
package com.draledor.traveldoor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.service.GeofenceTransitionsIntentService;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.GeofenceErrorMessages;
import com.draledor.traveldoor.utils.NotificationBuilderSingleton;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceController extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    /**
     * Holds the running service once onCreate has run; getInstance hands it to other code.
     */
    private static GeofenceController INSTANCE = null;
    /**
     * Created in buildGoogleApiClient and null before that; refreshGeofences does nothing until it
     * is connected.
     */
    public GoogleApiClient googleApiClient;

    private Context context;
    private DataApplication dataApplication;
    /**
     * The Geofence objects given to every GeofencingRequest this class builds; refreshGeofences
     * swaps it for a new list.
     */
    private ArrayList<Geofence> geofenceList;
    /**
     * Only the beans read from the prefs store by loadGeofences; getGeofenceList returns this list
     * itself.
     */
    private List<GeofenceBean> geofenceBeanList;
    private Gson gson;
    private PendingIntent mGeofencePendingIntent;
    /**
     * The TravelDoorConstant Geofences store: one JSON string per geofence id, plus an "appId" key
     * that every loop here skips.
     */
    private SharedPreferences prefs;
    private static final String TAG = GeofenceController.class.getName();

    /**
     * Returns the field when it is set; otherwise it builds a service intent for
     * GeofenceTransitionsIntentService on Android O and above, or a broadcast with the custom
     * action below that. Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls match the same
     * PendingIntent.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent jobIntentService = new Intent(context, GeofenceTransitionsIntentService.class);
            return PendingIntent.getService(context, 0, jobIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent intent = new Intent("com.draledor.traveldoor.geofence.ACTION_RECEIVE_GEOFENCE");
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a geofence the device is already inside fire an enter event as
     * soon as it is added. Both callers check that geofenceList is not empty first.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * An instance made here has not run onCreate, so its context, prefs, gson and lists stay null
     * until Android creates the service.
     */
    public static GeofenceController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GeofenceController();
            Log.i(TAG, "new GeofenceController");
        }
        return INSTANCE;
    }

    private void logSecurityException(SecurityException securityException) {
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification id is the current time modulo 10000 plus one, so it falls in
            // 1..10000; for example 1700000012345 ms gives 2346.
            startForeground(
                    (int) (System.currentTimeMillis() % 10000) + 1,
                    NotificationBuilderSingleton.getInstance().setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setCategory(NotificationCompat.CATEGORY_SERVICE)
                            .build()
            );
        }
    }

    private void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // A newly built client is not yet connected, so connect() always starts here; the outcome
        // comes later through onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public List<GeofenceBean> getGeofenceList() {
        return geofenceBeanList;
    }

    /**
     * Needs onCreate to have set prefs, gson and both lists first. Entries are appended, so ids
     * found in both stores give two geofences with the same request id.
     */
    public void loadGeofences() {
        try {
            // The "Geo1" store holds one JSON object whose "values" array has a "nameValuePairs"
            // object per geofence; these become geofences only and are not added to
            // geofenceBeanList.
            SharedPreferences geoPrefs = getSharedPreferences("Geo1", 0);
            String json = geoPrefs.getString("Geo1", null);
            if (json != null) {
                try {
                    JSONObject data = new JSONObject(json);
                    // A JSONException ends this store's loop, but entries already added stay and
                    // the prefs-store loop below still runs.
                    JSONArray Nsettings = data.getJSONArray("values");
                    for (int i = 0; i < Nsettings.length(); i++) {
                        JSONObject geo = Nsettings.getJSONObject(i).getJSONObject("nameValuePairs");
                        // The coordinate is "latitude,longitude"; for example "52.52,13.40" gives
                        // latitude 52.52 and longitude 13.40. A value without a comma throws, and
                        // the outer catch then skips all remaining loading.
                        String[] coor = geo.getString("coordinate").split(",");
                        double latitude = Double.parseDouble(coor[0]);
                        double longitude = Double.parseDouble(coor[1]);
                        int id = geo.getInt("no");
                        // The radius is read as an int in metres and widened to float, so a stored
                        // 150 becomes 150.0.
                        float radius = geo.getInt("radius");

                        Log.d("geo1", "" + latitude);
                        Log.d("geo1", "" + longitude);
                        Log.d("geo1", "" + id);
                        Log.d("geo1", "" + radius);

                        geofenceList.add(new Geofence.Builder()
                                .setRequestId("" + id)
                                .setCircularRegion(
                                        latitude,
                                        longitude,
                                        radius
                                )
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                .build());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Map<String, ?> allEntries = prefs.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                if (key.equals("appId"))
                    continue;

                String geofencebeanjsonstring = prefs.getString(key, null);
                // Gson returns null for a null string, and a null bean throws at bean.id below,
                // which the outer catch turns into an early end of loading.
                GeofenceBean bean = gson.fromJson(geofencebeanjsonstring, GeofenceBean.class);
                geofenceBeanList.add(bean);
                geofenceList.add(new Geofence.Builder()
                        .setRequestId("" + bean.id)
                        .setCircularRegion(
                                bean.latitude,
                                bean.longitude,
                                bean.radius
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build());
                Log.i(TAG, bean.id + ": " + bean.name + ": " + bean.title + " " + bean.latitude + "," + bean.longitude);
            }

            Log.i(TAG, "loadGeofences " + geofenceBeanList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs only after connect() in buildGoogleApiClient succeeds, so it sees the list
        // loadGeofences built in onCreate.
        Log.i(TAG, "onConnected Connected to googleApiClient");

        try {
            if (geofenceList.size() <= 0) {
                Log.i(TAG, "geofenceList is size 0");
            } else {
                // A missing location permission shows up as a SecurityException, which is only
                // logged, and nothing is registered.
                LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
                        .setResultCallback(this); // Result processed in onResult().
            }
        } catch (SecurityException securityException) {
            logSecurityException(securityException);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended with cause " + cause);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // On Android O and above the service goes foreground while it loads and starts connecting,
        // then stopForeground removes the notification.
        startForeground();
        // Sets the shared instance before any loading so getInstance returns this running service.
        if (INSTANCE != this) {
            INSTANCE = this;
            Log.i(TAG, "new GeofenceController");
        }

        this.context = getApplicationContext();
        this.gson = new Gson();
        this.mGeofencePendingIntent = null;
        this.geofenceList = new ArrayList<>();
        this.geofenceBeanList = new ArrayList<>();
        this.dataApplication = (DataApplication) context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences,
                Context.MODE_PRIVATE);

        // Loading must come before the client is built so the list is filled when onConnected
        // runs.
        loadGeofences();
        buildGoogleApiClient();
        stopForeground();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(Status status) {
        // Only failures are logged; a success status is ignored.
        if (!status.isSuccess()) {
            // Get the status code for the error and log it using a user-friendly message.
            String errorMessage = GeofenceErrorMessages.getErrorString(context, status.getStatusCode());
            Log.e(TAG, errorMessage);
        }
    }

    /**
     * Returns without saving or registering anything when the client is missing or not yet
     * connected. Otherwise it replaces geofenceList and the prefs store, while geofenceBeanList
     * keeps what loadGeofences put there.
     */
    public void refreshGeofences(ArrayList<GeofenceBean> AllGeofences) {
        if (googleApiClient == null) {
            Log.i(TAG, "INSTANCE.googleApiClient is NULL !!!");
            return;
        }

        if (!googleApiClient.isConnected()) {
            return;
        }

        Log.i(TAG, "refreshGeofences entered");
        try {
            Map<String, ?> all = prefs.getAll();
            ArrayList<String> keysarraylist = new ArrayList<>();
            // Collects every stored id plus every request id now in geofenceList, without repeats.
            // For example, prefs with "appId", "3" and "7" and a list holding "7" and "12" give
            // ["3", "7", "12"].
            for (String s : all.keySet()) {
                if (!s.equals("appId"))
                    keysarraylist.add(s);
            }
            for (Geofence g : geofenceList) {
                if (!keysarraylist.contains(g.getRequestId()))
                    keysarraylist.add(g.getRequestId());
            }

            if (keysarraylist.size() > 0) {
                // Removal is not checked for a result; the same ids are then deleted from the
                // prefs store. The "Geo1" store is not touched, so its entries load again in the
                // next onCreate.
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, keysarraylist);
                SharedPreferences.Editor editor = prefs.edit();
                for (String oldgeo : keysarraylist) {
                    editor.remove(oldgeo);
                    editor.apply();
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            // From here the list holds only the caller's beans, so an empty argument leaves
            // nothing registered.
            geofenceList = new ArrayList<>();

            for (GeofenceBean bean : AllGeofences) {
                geofenceList.add(new Geofence.Builder()
                        .setRequestId("" + bean.id)
                        .setCircularRegion(
                                bean.latitude,
                                bean.longitude,
                                bean.radius
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build());
                String jsonstring = gson.toJson(bean);
                // Each bean is stored as Gson JSON under its id, the form loadGeofences reads
                // back.
                editor.putString("" + bean.id, jsonstring);
                editor.apply();
                Log.i(TAG, "geofence json: " + jsonstring);
            }
            try {
                if (geofenceList.size() > 0) {
                    LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
                            .setResultCallback(this); // Result processed in onResult().
                    // The message is logged once the request is sent; whether it worked arrives
                    // later in onResult.
                    Log.i(TAG, "add all geofences success (no existing geofencing)");
                }
            } catch (SecurityException securityException) {
                logSecurityException(securityException);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs the app's launch screen. onCreate resets geofence check flags when the bundled geo data
 * changed on a new version, registers attribution deep-link routing, and walks the user through
 * storage and then location permissions. Once location is settled, setLocation or a location
 * denial starts StartingThread, which waits out the splash time, registers the push token and
 * cleans legacy folders. It then calls checkNewSKMapFile, which initializes the map library, seeds
 * defaults on first install, and leaves through moveToTravelDoorTopActivity or continueToOpenApp.
 * Location fixes reach the thread through static fields, and several paths share the loading
 * dialog prog.
 */
package com.draledor.traveldoor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.io.ByteStreams;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.NotificationBuilderSingleton;
import com.draledor.traveldoor.utils.RegisterIdToServer;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;

public class TravelDoorStartActivity extends Activity implements LocationListener, SKMapsInitializationListener, ActivityCompat.OnRequestPermissionsResultCallback, SKMapVersioningListener {

    private static final String TAG = TravelDoorStartActivity.class.getName();
    /**
     * Used only by requestPermission; its branch in onRequestPermissionsResult just logs whether
     * storage was granted and does not move the start flow on.
     */
    private static final int PERMISSION_REQUEST_CODE = 1222;

    /**
     * Request codes must stay distinct because onRequestPermissionsResult and onActivityResult
     * switch on them.
     */
    private static final int REQUEST_GENERAL_PERMS = 1000;
    /**
     * Passed to startActivityForResult when the app's settings page is opened from the rejected
     * dialog; onActivityResult then checks storage access again.
     */
    private static final int REQUEST_CODE_PERMISSION_TO_SETTING = 500;
    /**
     * First foreground location request, made from checkLocation; a grant may lead on to a
     * separate background request under the code below.
     */
    private static final int REQUEST_LOCATION_PERMS = 1001;
    /**
     * Background request made after a foreground grant; any answer, granted or not, continues
     * through setLocation.
     */
    private static final int REQUEST_BACKGROUND_LOCATION_PERMS= 1002;
    /**
     * Background request made from checkLocation's dialog; its answer falls to the default branch,
     * because setLocation is already called right after asking.
     */
    private static final int REQUEST_BACKGROUND_LOCATION_WITHOUT_INIT_PERMS = 1003;

    /**
     * Only the first entry is checked for a rationale, and only grantResults[0] is tested, so a
     * grant of the storage entry alone counts as success for this request.
     */
    private static final String[] GENERAL_PERMS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.SET_DEBUG_APP",
            ".permission.MAPS_RECEIVE"
    };
    /**
     * Foreground pair asked on every API level except exactly Q, where checkLocation adds
     * background location to the same request.
     */
    private static final String[] LOCATION_PERMS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Saved through setSKMapVersion once the map library initializes and during first-install
     * seeding.
     */
    public static final String SKMAP_SDK_VERISON = "3.3.0";

    /**
     * Set from onNewVersionDetected; being static, the value outlives this activity instance.
     */
    public static int newMapVersionDetected = 0;
    /**
     * Last fix from onLocationChanged. Both stay 0 until a fix arrives, and StartingThread treats
     * exactly 0,0 as no location and flags the push location for a later update.
     */
    public static double gpsLocationLatitude = 0;
    public static double gpsLocationLongitude = 0;
    private final String TRAVELDOOR_ID = "UA-00000000-0";

    private DataApplication dataApplication;
    private String lang;
    private Context context;
    /**
     * Set only in checkNewSKMapFile; updateSKMapResNCityMap builds its paths from it, so
     * checkNewSKMapFile must have run first for those paths to point at the map resources.
     */
    private String mapResDir;
    /**
     * Shared loading dialog, created once by updateSKMapResNCityMap and dismissed by
     * onLibraryInitialized, continueToOpenApp or the map-download cancel button; each dismissal is
     * guarded by a null check.
     */
    private ProgressDialog prog;
    /**
     * Same object as this; used as the Context of intents that leave the splash screen.
     */
    private TravelDoorStartActivity mStartingActivity;
    private Resources res;
    /**
     * Created in onCreate but started only through startThread; a Thread can be started once, so a
     * second start throws IllegalThreadStateException.
     */
    private StartingThread mStartingThread;
    private PackageManager pManager;
    private TextView loading_text;
    private ProgressBar progress_dialog;

    /**
     * Filled by getDownloadedCities: the set holds city codes and the map pairs each app id with
     * its city code; both are replaced on every call.
     */
    private Set<String> downloadedCitiesSet;
    private HashMap<Integer, String> downloadedAppIdCityHash;

    /**
     * Read by StartingThread from package info; stays 0 if that lookup fails, and
     * onLibraryInitialized then skips saving it.
     */
    private int currentVersionCode = 0;
    /**
     * Version code saved at an earlier map initialization; 0 means none was saved, which
     * checkNewSKMapFile treats as a first install.
     */
    private int lastSavedVersion = 0;
    /**
     * Looked up and inflated lazily for the storage-rationale overlay; permissionView is reset to
     * null after its button is pressed so the next rationale inflates a fresh copy.
     */
    private RelativeLayout splash_main;
    private View permissionView;
    /**
     * Cleared when the user cancels the no-network map dialog.
     */
    private boolean downloadNewMap = false;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Reports whether a package of this name is installed: getPackageInfo throws
     * NameNotFoundException when it is not. Reads pManager, so onCreate must have set it first.
     */
    private boolean traveldoorAppInstalled() {

        String packageName = "com.draledor.traveldoor";
        PackageManager pm = pManager;
        boolean installed;
        try {
            //noinspection deprecation
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns true only when Play services report SUCCESS; otherwise shows the resolution dialog
     * for a user-recoverable error, or logs for any other, and returns false. onResume ignores the
     * result.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("TravelDoorStartActivity", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * When the system says a rationale is due, that is after an earlier denial, this shows a toast
     * instead of asking; otherwise it requests storage under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(){

        if (ActivityCompat.shouldShowRequestPermissionRationale(TravelDoorStartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(TravelDoorStartActivity.this,"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(TravelDoorStartActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * True only when write access to external storage is granted right now.
     */
    private boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(TravelDoorStartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Order matters: the per-version flag is read and at once set, so the geo reset runs only on
     * the first launch of each version name, and the storage check at the end chooses between
     * going on to location, sending the user to settings, or explaining the permission.
     */
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("PACKAGE_NAME", getApplicationContext().getPackageName());
        setContentView(R.layout.activity_splash);
        dataApplication = (DataApplication) this.getApplication();
        lang = dataApplication.getFlagLan("lan");
        boolean geo_first = false;
        context = this;
        // The flag is read and written in one step, so a crash later in onCreate still counts this
        // launch as done; if the version-name lookup throws, geo_first stays false and the reset
        // runs on every launch.
        try{
            String appVersionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The preferences file and key both carry the version name, so an update with a new
            // version name starts with the flag unset.
            SharedPreferences prefsGF = getSharedPreferences("Geofirst" + appVersionName, Context.MODE_PRIVATE);
            geo_first = prefsGF.getBoolean("Geofirst" + appVersionName, false);
            SharedPreferences.Editor editor = prefsGF.edit();
            editor.putBoolean("Geofirst" + appVersionName, true);
            editor.commit();
        }catch (Exception e) {e.printStackTrace(); }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationBuilderSingleton.getInstance();
        }

        // first start of this app version: reset geofence check flags when the bundled geo data changed
        if (!geo_first) {
            // The bundled asset is parsed into a JSONArray and serialized again with Gson, so the
            // stored copy and the bundled copy are compared in the same serialized form.
            Gson gson = new Gson();
            String bundledGeoJson;
            try {
                InputStream is = getAssets().open("lcoData/geo.json");
                JSONArray geoArray;
                try {
                    // new String(bytes) decodes with the platform's default charset.
                    geoArray = new JSONArray(new String(ByteStreams.toByteArray(is)));
                } finally {
                    is.close();
                }
                bundledGeoJson = gson.toJson(geoArray);

                SharedPreferences prefs = getSharedPreferences("Geo1", Context.MODE_PRIVATE);
                String storedGeoJson = prefs.getString("Geo1", "");
                // Any difference, including the empty default on the very first run, clears one
                // GeoCheck key per array entry: a three-element array clears no0, no1 and no2.
                if (!storedGeoJson.equalsIgnoreCase(bundledGeoJson)) {
                    SharedPreferences prefsCheckGeo = getSharedPreferences("GeoCheck", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorGeoCheck = prefsCheckGeo.edit();
                    for (int i = 0;i < geoArray.length();i++) {
                        editorGeoCheck.putString("no"+i, "");
                        editorGeoCheck.apply();
                    }
                }
                // The bundled JSON is saved whether or not it changed, so the next comparison is
                // against this version's data.
                SharedPreferences.Editor editor =getSharedPreferences("Geo1", Context.MODE_PRIVATE).edit();
                editor.putString("Geo1", bundledGeoJson);
                editor.apply();

            } catch (Exception e) {
                // A missing asset or bad JSON skips the reset, but the GPS service below is still
                // started.
                e.printStackTrace();
            }

            dataApplication.startGPSService();
            Log.i(TAG, "updateGeoFencing DONE!");
        }
        // Deep-link routing: when the attribution map carries a host equal, ignoring case, to one
        // of the names below, AddInActivity opens sorted to that city's code and this activity
        // finishes.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributeMap) {
                // Links the cityCodeSort value sent to AddInActivity with the host name a link may
                // carry; the same ids 176 to 197 are the app ids seeded on first install.
                HashMap<Integer, String> cityCodeMap = new HashMap<>();
                cityCodeMap.put(176, "losangeles");
                cityCodeMap.put(177, "lasvegas");
                cityCodeMap.put(178, "newyork");
                cityCodeMap.put(179, "sanfrancisco");
                cityCodeMap.put(180, "guam");
                cityCodeMap.put(181, "canada");
                cityCodeMap.put(182, "korea");
                cityCodeMap.put(183, "taiwan");
                cityCodeMap.put(184, "thai");
                cityCodeMap.put(185, "hongkong");
                cityCodeMap.put(186, "singapore");
                cityCodeMap.put(187, "indonesia");
                cityCodeMap.put(188, "vietnam");
                cityCodeMap.put(189, "malaysia");
                cityCodeMap.put(190, "australia");
                cityCodeMap.put(191, "newzealand");
                cityCodeMap.put(192, "france");
                cityCodeMap.put(193, "uk");
                cityCodeMap.put(194, "italy");
                cityCodeMap.put(195, "switzerland");
                cityCodeMap.put(196, "german");
                cityCodeMap.put(197, "spain");

                for (String attrKey : attributeMap.keySet()) {
                    Log.d("AppsFlyer_5.1.0", "attributeMAP: " + attrKey + " = " + attributeMap.get(attrKey));
                    // For a host of "Guam" the inner loop finds code 180 and starts AddInActivity
                    // with it; with no matching name nothing happens and the normal start goes on.
                    if (attrKey.equalsIgnoreCase("host")) {
                        for (int cityCode : cityCodeMap.keySet()) {
                            if (cityCodeMap.get(cityCode).equalsIgnoreCase(attributeMap.get(attrKey))) {
                                Intent i = new Intent();
                                i.setClass(getApplicationContext(), AddInActivity.class);
                                i.putExtra("fromTDTopActivity", true);
                                i.putExtra("sort", true);
                                i.putExtra("cityCodeSort", cityCode);
                                startActivity(i);
                                // finish leads to onDestroy, which interrupts StartingThread; that
                                // ends the thread only while it is still in its countdown loop.
                                TravelDoorStartActivity.this.finish();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("AppsFlyer_5.1.0", "error onAttributionFailure : " + s);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Conversion data is only logged.
                for (String attrKey : map.keySet()) {
                    Log.d("AppsFlyer_5.1.0", "attributeMAP: " + attrKey.toString() + " = " + map.get(attrKey));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("AppsFlyer_5.1.0", "error onInstallConversionFailure : " + s);
            }
        });

        // Must be set before StartingThread runs, since the thread reads the version code through
        // it.
        pManager = context.getPackageManager();
        loading_text = (TextView) findViewById(R.id.loading_text);
        loading_text.setText(TravelDoorUtils.getStringWithLan(context, "upgrading_app_", lang));
        progress_dialog = (ProgressBar) findViewById(R.id.progress_dialog);
        mStartingActivity = this;
        // Created here but started only later, from setLocation or when location is denied.
        mStartingThread = new StartingThread();
        res = getResources();
        // Shows the background-location agreement until it is accepted: OK stores 1 so it is
        // skipped next time, and cancelling with the back key closes the app. The dialog is
        // posted, so the permission flow below starts before it appears.
        if(dataApplication.getReadUserAgreement("ReadBackgroundAgreement1") == 0){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setPositiveButton(getResources().getString(jp.co.jaldevik.portal.R.string.general_ok_jp), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("TravelDoorStartActivity", "Agree with user agreement!");
                            dataApplication.setReadUserAgreement("ReadBackgroundAgreement1", 1);
                        }
                    });
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.setMessage(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this.context, "permission_background_location_agree1_", TravelDoorStartActivity.this.lang));
                    dialog.show();
                }
            });
        }
        // Storage decides the flow: granted goes straight on to location; no rationale on a later
        // run is taken as a permanent denial, so only the settings page can help; otherwise the
        // first-time flag is cleared and the reason dialog is shown.
        if (TravelDoorUtils.canAccessStorage(context)) {
            this.checkLocation(true);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !dataApplication.getIsFirstTime("PERMISSION_FIRST_TIME")){
            permissionRejectedAlert("goSetting", "closeAppWithAnotherText");
        } else {
            dataApplication.setIsFirstTime("PERMISSION_FIRST_TIME", false);
            permissionStorageReasonAlert();
        }
        // Starts the service whenever location is already granted, independent of the storage
        // branch above.
        if (TravelDoorUtils.canAccessLocation(this)) {
            Log.d(TAG, "Starting GPS Service");
            dataApplication.startGPSService();
        }
    }

    /**
     * With foreground location granted this moves on to setLocation, except on API 29 and later
     * when background access is missing and a rationale is due: a custom dialog then explains, and
     * its OK asks for background access and calls setLocation at once. Without foreground access
     * it asks for it only when requestPermission is true; with false it does nothing.
     */
    public void checkLocation(boolean requestPermission) {
        if (TravelDoorUtils.canAccessLocation(this)) {
            // SDK greater than P means API 29 and later, where background location is a separate
            // permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (TravelDoorUtils.canAccessBackgroundLocation(this)) {
                    setLocation();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(TravelDoorStartActivity.this.context);

                                // 10 dp and 15 dp converted to pixels for the screen density; at
                                // density 2.0 they become 20 and 30 pixels.
                                int padding10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, TravelDoorStartActivity.this.getResources().getDisplayMetrics());
                                int padding15dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, TravelDoorStartActivity.this.getResources().getDisplayMetrics());

                                TextView title = new TextView((Context)TravelDoorStartActivity.this);
                                title.setGravity(Gravity.CENTER_VERTICAL);
                                title.setText(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this.context, "permission_background_location_agree2_title_", TravelDoorStartActivity.this.lang));
                                title.setPadding(padding10dp, padding15dp, padding10dp, padding15dp);
                                title.setTextSize(20f);
                                title.setTextColor(Color.BLACK);
                                builder.setCustomTitle((View)title);

                                builder.setPositiveButton(TravelDoorStartActivity.this.getResources().getString(jp.co.jaldevik.portal.R.string.general_ok_jp), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("TravelDoorStartActivity", "Agree with user agreement!");
                                        TravelDoorStartActivity.this.requestPermissions( new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_WITHOUT_INIT_PERMS);
                                        // Called straight after the request, so the splash goes on
                                        // without waiting for the background answer.
                                        TravelDoorStartActivity.this.setLocation();
                                    }
                                });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Cancelling with the back key closes the app instead of
                                    // continuing.
                                    public void onCancel(DialogInterface dialog) {
                                        TravelDoorStartActivity.this.finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setMessage(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this.context, "permission_background_location_agree2_", TravelDoorStartActivity.this.lang));
                                dialog.show();
                            }
                        });
                    } else {
                        // No rationale due: background access is not asked for here and startup
                        // continues.
                        setLocation();
                    }
                }

            } else {
                setLocation();
            }
        } else if (requestPermission) {
            // On exactly API 29 background access can be asked together with foreground; from API
            // 30 the platform requires a separate request, so only the foreground pair is asked
            // there.
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                ActivityCompat.requestPermissions(this, perms, REQUEST_LOCATION_PERMS);
            }
            else{
                ActivityCompat.requestPermissions(this, LOCATION_PERMS, REQUEST_LOCATION_PERMS);
            }

        }
    }

    /**
     * Offers once, per the startGPSAlert flag, to open the location settings when GPS is off; the
     * dialog's buttons then start the splash thread. Otherwise location updates are registered and
     * the thread is started at the end.
     */
    public void setLocation() {
        boolean isFirstTime = dataApplication.getIsFirstTime("startGPSAlert");
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){e.printStackTrace();}

        // Three cases: GPS off on the first call shows the dialog and a button starts the thread;
        // GPS on starts it below; GPS off on a later call also starts it below, because
        // isFirstTime is then false.
        if (!gps_enabled & isFirstTime){
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setCancelable(false);
            dialog.setTitle(getResources().getString(R.string.start_gps_alert_title));
            dialog.setMessage(getResources().getString(R.string.start_gps_alert_msg));
            dialog.setPositiveButton(getResources().getString(R.string.start_gps_alert_allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startThread();
                    Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(settingIntent);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.start_gps_alert_disallow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startThread();
                }
            });
            dialog.show();
        }
        // Cleared after reading, so the GPS dialog appears at most once across launches.
        dataApplication.setIsFirstTime("startGPSAlert", false);
        if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            // Asks for fixes at minimum intervals of 5000 ms and 10 m; they arrive in
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }
        // The network provider is used only if internet is reachable at this moment.
        if(TravelDoorUtils.checkInternetStatus(context) && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
        }

        if(gps_enabled || !isFirstTime){
            startThread();
        }
    }

    /**
     * The thread can be started only once; any second call throws IllegalThreadStateException.
     */
    public void startThread() {
        mStartingThread.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Written here and read by StartingThread when it sends the push registration.
        gpsLocationLatitude = location.getLatitude();
        gpsLocationLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    /**
     * The versioning callbacks other than onNewVersionDetected need no action here.
     */
    @Override
    public void onMapVersionSet(int i) {}

    @Override
    public void onVersionFileDownloadTimeout() {}

    @Override
    public void onNoNewVersionDetected() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted and is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            case REQUEST_GENERAL_PERMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage granted: go on to location and ask for it if needed.
                    checkLocation(true);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, GENERAL_PERMS[0])) {
                    permissionRejectedAlert("closeApp", "closeApp");
                } else {
                    // custom popup explaining the permission before asking again
                    if (splash_main == null)
                        splash_main = (RelativeLayout) findViewById(R.id.splash_main);
                    // Otherwise an overlay in the splash layout explains the need, and its button
                    // asks again and removes the overlay.
                    if (permissionView == null) {
                        LayoutInflater permissionInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        permissionView = permissionInflater.inflate(R.layout.permission_storage, null, false);
                    }
                    TextView permission_body1_text = (TextView) permissionView.findViewById(R.id.permission_body1_text);
                    permission_body1_text.setText(Html.fromHtml("<u>"+getResources().getString(R.string.permission_popup_body)+"</u>"));
                    // permissionView must not already be attached here; the button handler
                    // detaches it and clears the field before the next answer can come back.
                    splash_main.addView(permissionView);

                    Button btn_permis = (Button) permissionView.findViewById(R.id.permis_btn);

                    btn_permis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(TravelDoorStartActivity.this, GENERAL_PERMS, REQUEST_GENERAL_PERMS);
                            splash_main.removeView(permissionView);
                            permissionView = null;
                        }
                    });
                }
                break;
            case REQUEST_LOCATION_PERMS:
                // Foreground granted: the same background handling as checkLocation, except that
                // the dialog appears whether or not a rationale is due, and setLocation waits for
                // the background answer under REQUEST_BACKGROUND_LOCATION_PERMS.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (TravelDoorUtils.canAccessBackgroundLocation(this)) {
                            setLocation();
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TravelDoorStartActivity.this.context);
                                    int padding10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, TravelDoorStartActivity.this.getResources().getDisplayMetrics());
                                    int padding15dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, TravelDoorStartActivity.this.getResources().getDisplayMetrics());
                                    TextView title = new TextView(TravelDoorStartActivity.this);
                                    title.setGravity(Gravity.CENTER_VERTICAL);
                                    title.setText(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this.context, "permission_background_location_agree2_title_", TravelDoorStartActivity.this.lang));
                                    title.setPadding(padding10dp, padding15dp, padding10dp, padding15dp);
                                    title.setTextSize(20f);
                                    title.setTextColor(Color.BLACK);
                                    builder.setCustomTitle((View)title);
                                    builder.setPositiveButton(TravelDoorStartActivity.this.getResources().getString(jp.co.jaldevik.portal.R.string.general_ok_jp), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.i("TravelDoorStartActivity", "Agree with user agreement!");
                                            TravelDoorStartActivity.this.requestPermissions( new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION_PERMS);
                                        }
                                    });
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            TravelDoorStartActivity.this.finish();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.setMessage(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this.context, "permission_background_location_agree2_", TravelDoorStartActivity.this.lang));
                                    dialog.show();
                                }
                            });
                        }
                    } else {
                        setLocation();
                    }
                } else {
                    // Foreground denied: the splash still goes on, with no location updates
                    // registered.
                    startThread();
                }
                break;
            case REQUEST_BACKGROUND_LOCATION_PERMS:
                // Runs whatever the answer was.
                setLocation();
                break;
            // The background request made from checkLocation uses
            // REQUEST_BACKGROUND_LOCATION_WITHOUT_INIT_PERMS and lands here; setLocation
            // was already called right after asking.
            default:
                break;
        }
    }

    @Override
    public void onLibraryInitialized(boolean isLibraryInitialized) {
        // Only a successful start does any work; on failure prog is left showing.
        if (isLibraryInitialized) {
            dataApplication.setSKMapVersion(SKMAP_SDK_VERISON);
            // Skipped when the version lookup in StartingThread failed, so 0 never overwrites a
            // saved code; the saved value is later read back as lastSavedVersion.
            if (currentVersionCode != 0) {
                dataApplication.setLastVersionCode(currentVersionCode);
            }
                // Extra map resources are copied and the map creator file prepared before the
                // loading dialog closes.
                TravelDoorUtils.copyOtherMapResources(this);
                TravelDoorUtils.prepareMapCreatorFile(this, dataApplication);
            if(prog != null) {
                prog.dismiss();
            }
                    Log.i("onMapTexturesPrepared", "onMapTexturesPrepared to continueToOpenApp");

        }
    }

    @Override
    public void onLibraryAlreadyInitialized() {}

    @Override
    public void onNewVersionDetected(int version) {
        Log.e("onNewVersionDetected", "SKMap new version " + version );
        // Kept in the static field so the value outlives this activity instance.
        newMapVersionDetected = version;
    }

    // Waits out the splash delay, registers for push messages and prepares the app folders
    class StartingThread extends Thread
    {
    /**
     * Amount added to elapsed on each 100 ms tick while in the foreground, so elapsed counts in
     * roughly milliseconds.
     */
    private final int fullSpeed;
    /**
     * 0 while the activity is paused, which freezes elapsed and keeps the loop running; 1 after a
     * touch.
     */
    volatile int speed;
    /**
     * volatile because the main thread writes these through onPause, onResume and onTouch while
     * run reads them.
     */
    volatile int elapsed;
    volatile int splashDuration;
        StartingThread()
        {
            fullSpeed = 100;
        }
    public void onPause()
    {
        speed = 0;
    }
    public void onResume()
    {
        speed = fullSpeed;
    }
    /**
     * Pushes elapsed past the duration so the loop ends at its next check; with a duration of 2000
     * elapsed becomes 2001, and speed 1 ends the loop even if the activity was paused.
     * Synchronized with the increment in run so the jump is not lost.
     */
    public synchronized void onTouch()
    {
        elapsed = splashDuration + 1;
        speed = 1;
    }

    @Override
    public void run()
    {
        // Each tick sleeps 100 ms and then adds speed: with splash_msec 2000 at full speed the
        // loop ends after 20 ticks, about two seconds. The loop keeps going while speed is 0, even
        // past the duration.
        int sleepTime = 100;
        speed = fullSpeed;
        // These resets overwrite any touch made before run began, so such a touch has no effect.
        elapsed = 0;
        splashDuration = res.getInteger(R.integer.splash_msec);
        while (elapsed < splashDuration || speed == 0)
        {
            try
            {
                Thread.sleep(sleepTime);
                synchronized (this) {
                    elapsed += speed;
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the thread; onDestroy sends one so the activity is not held.
                return;
            }
        }

        try {
            // From here on everything runs on this background thread, not the main thread.
            currentVersionCode = pManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception e) {
            Log.e("StartActivity", "Get app currentVersionCode Error: " + e.toString());
        }
        lastSavedVersion = dataApplication.getLastVersionCode();
        Log.i("TravelDoorStartActivity","lastSavedVersion: "+lastSavedVersion);
        if (TravelDoorUtils.checkInternetStatus(getBaseContext())) {
            Log.i("GoogleCloudMessaging", "New Google Cloud Messaging");
            String registrationId = dataApplication.getGcmRegId();
            int registeredVersion = dataApplication.getGcmRegVersion();
            try {
                String regid;
                // A new token is fetched when the app version changed since the last registration
                // or no id is stored; otherwise the stored id is reused.
                if (registeredVersion != currentVersionCode || registrationId.isEmpty()) {
                    regid = FirebaseInstanceId.getInstance().getToken();
                } else {
                    regid = registrationId;
                }
                // Saved before the registration task is made, since it reads the stored id.
                dataApplication.setGcmRegId(regid);

                // Before API 16 an AsyncTask had to be created and executed on the main thread, so
                // older versions post it to the main looper.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // The coordinates are passed as they are at this moment, which is 0,0 when no
                    // fix has arrived yet.
                    new RegisterIdToServer(dataApplication, gpsLocationLatitude, gpsLocationLongitude, false).execute();
                }
                else{
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new RegisterIdToServer(dataApplication, gpsLocationLatitude, gpsLocationLongitude, false).execute();
                        }
                    });
                }
                // Saved only after registration was started; an exception earlier leaves it
                // unsaved, so the next start tries again.
                dataApplication.setGcmRegVersion(currentVersionCode);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: nothing is registered, and the push location is flagged for a later update.
            dataApplication.setUpdateLocationForPushNotification(true);
        }

        // Exactly 0,0 means onLocationChanged never ran, so the same flag is set and the location
        // is sent later.
        if (gpsLocationLatitude == 0 && gpsLocationLongitude == 0) {
            dataApplication.setUpdateLocationForPushNotification(true);
        }

        // Legacy folders are cleaned only while the stored flag is 0, and the cleaning branch then
        // sets it to 1.
        if (dataApplication.getIsDeleteAllFolder("IsDeleteAllFolder") != 0) {// 0 mean yes delete all folder
            Log.i("getIsDeleteAllFolder", "inside function getIsDeleteAllFolder");
        }else{
            if (new File(TravelDoorConstant.ROOT_APP_PATH).exists()) {
                // Each legacy folder is first renamed with a millisecond suffix, which frees the
                // original path at once; if renameTo fails, deleteDir is given a path that does
                // not exist and the folder stays.
                File deleteIconAct = new File(TravelDoorConstant.PATH_ICON_COUNTRY+"001");
                if(deleteIconAct.exists()) {
                    File fRen = new File(TravelDoorConstant.PATH_ICON_COUNTRY+"001" + System.currentTimeMillis());
                    deleteIconAct.renameTo(fRen);
                    TravelDoorUtils.deleteDir(fRen);
                }
                File deleteactivity1 = new File(TravelDoorConstant.PATH_ICON_COUNTRY+"002");
                if(deleteactivity1.exists()) {
                    File fRen = new File(TravelDoorConstant.PATH_ICON_COUNTRY+"002" + System.currentTimeMillis());
                    deleteactivity1.renameTo(fRen);
                    TravelDoorUtils.deleteDir(fRen);
                }
                File deleteactivity = new File(TravelDoorConstant.ROOT_APP_PATH+"/002");
                if(deleteactivity.exists()) {
                    File fRen = new File(TravelDoorConstant.ROOT_APP_PATH+"/002" + System.currentTimeMillis());
                    deleteactivity.renameTo(fRen);
                    TravelDoorUtils.deleteDir(fRen);
                }
                File deleteApp = new File(TravelDoorConstant.ROOT_APP_PATH+"/001");
                if(deleteApp.exists()) {
                    File fRen = new File(TravelDoorConstant.ROOT_APP_PATH+"/001" + System.currentTimeMillis());
                    deleteApp.renameTo(fRen);
                    TravelDoorUtils.deleteDir(fRen);
                }
            }
            // A leftover archive in the storage root is removed if present.
            File file = new File(TravelDoorConstant.PATH_SD_CARD + "/android_app_data.zip");
            if (file.exists()) {
                file.delete();
            }
            // mkdir creates only the last level of the path and fails if its parent does not
            // exist.
            File root_app = new File(TravelDoorConstant.ROOT_APP_PATH);
            if (!root_app.exists())
                root_app.mkdir();
            // The clean-up runs once; later launches keep the downloaded cities.
            dataApplication.setIsDeleteAllFolder("IsDeleteAllFolder", 1);
        }

            Log.i("checkNewSKMapFile", "out of function checkNewSKMapFile");
        // checkNewSKMapFile is called from this background thread, not the main thread.
        checkNewSKMapFile(lastSavedVersion);
    }
}

    /**
     * Built with the field, so the Handler binds to the looper of the thread that creates the
     * activity. Message 0 shows and 1 hides the loading text and bar, and 3 offers the map
     * download.
     */
    Handler handlerProgressBar = new ProgressHandler();
    private class ProgressHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loading_text.setVisibility(View.VISIBLE);
                    progress_dialog.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    loading_text.setVisibility(View.GONE);
                    progress_dialog.setVisibility(View.GONE);
                    break;
                // Cancel dismisses any loading dialog and opens the app; Download now starts
                // DownloadSKMapFiles with the map from the last getDownloadedCities call, whose
                // constructor reads its size, so that call must have run first.
                case 3: //Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(TravelDoorStartActivity.this);
                    builder.setMessage(TravelDoorUtils.getStringResIdWithLan(TravelDoorStartActivity.this, "skmap_download_", lang));
                    builder.setNegativeButton(TravelDoorUtils.getStringResIdWithLan(TravelDoorStartActivity.this, "general_cancel_", lang), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(prog != null) {
                                prog.dismiss();
                            }
                            continueToOpenApp();
                        }
                    });
                    builder.setPositiveButton(TravelDoorUtils.getStringResIdWithLan(TravelDoorStartActivity.this, "routing_download_now_", lang), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            (new DownloadSKMapFiles(downloadedAppIdCityHash)).execute();
                        }
                    });
                    // Not cancelable, so one of the two buttons must be chosen.
                    builder.setCancelable(false);
                    builder.show();
                    break;
            }
        }
    }

    /**
     * Online, the map resources are rebuilt at once. Offline, a dialog that cannot be cancelled is
     * shown; Retry calls this method again, so it loops until internet is back, and Cancel opens
     * the app without a new map.
     */
    private void newSKMapInternetAlert() {
        if (TravelDoorUtils.checkInternetStatus(this)) {
            updateSKMapResNCityMap();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(TravelDoorUtils.getStringWithLan(context, "slide_network_alert_", lang));
            builder.setPositiveButton(TravelDoorUtils.getStringWithLan(context, "skmap_retry_", lang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    newSKMapInternetAlert();
                }
            });
            builder.setNegativeButton(TravelDoorUtils.getStringWithLan(context, "general_cancel_", lang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    downloadNewMap = false;
                    continueToOpenApp();
                    dialog.cancel();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Sizes a dialog to 80% of the visible window width and the given share of its height: a
     * visible frame of 1000 by 2000 with ratio 0.5 gives 800 by 1000.
     */
    private void setAlertRect(AlertDialog dialog, float heightRatio) {
        Rect displayRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRect);
        dialog.getWindow().setLayout((int) (displayRect.width() * 0.8f), (int) (displayRect.height() * heightRatio));
    }

    /**
     * Shows one blocking loading dialog, with the _jp text when the language flag is "001",
     * deletes the install marker, the shader files and the whole resource folder, and then starts
     * the map library again with this activity as listener; onLibraryInitialized closes the
     * dialog.
     */
    final void updateSKMapResNCityMap() {
        Log.i("updateSKMapResNCityMap", "inside function updateSKMapResNCityMap");
        if (prog == null) {
            prog = new ProgressDialog(context);
            String loadingText = dataApplication.getFlagLan("lan").equals("001")
                    ? (String) getText(R.string.general_loading_jp)
                    : (String) getText(R.string.general_loading_en);
            prog.setMessage(loadingText);
            prog.setCanceledOnTouchOutside(false);
            prog.setCancelable(false);
            prog.show();
        }
        try {
            Log.i("", "Update Shadder");
            new File(mapResDir + "/.installed.txt").delete();
            // listFiles returns null when the shader folder is missing; the exception that follows
            // is caught and also skips the deletion and the restart below.
            File[] shaderFiles = new File(mapResDir + "/.Shaders").listFiles();
            for (File shaderFile : shaderFiles) {
                shaderFile.delete();
            }
            TravelDoorUtils.deleteFileOrDirectory(new File(mapResDir));
            TravelDoorUtils.initializeSKMapLibrary(dataApplication, TravelDoorConstant.MAP_RES, (byte) 2, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the end of StartingThread. Points mapResDir at the map resource folder, wipes that
     * folder when no version was ever saved, starts the map library on every launch, and on a
     * first install seeds the preferences and the applications table before going to the top
     * screen; later launches go through continueToOpenApp.
     */
    public void checkNewSKMapFile(int lastSavedVersion) {
        mapResDir = TravelDoorConstant.MAP_RES;

        dataApplication.getSKMapVersion();

        Log.i("checkNewSKMapFile", "inside function checkNewSKMapFile");

            if (new File(TravelDoorConstant.MAP_RES).exists()) {
                // do nothing
            }
            // first install: move the existing map resources away and delete them
            if (lastSavedVersion == 0 && new File(TravelDoorConstant.MAP_RES).exists()) {
                File deleteFile = new File(TravelDoorConstant.MAP_RES);
                    File renamedFile = new File(TravelDoorConstant.MAP_RES.substring(0, mapResDir.length()) + System.currentTimeMillis());
                    if (deleteFile.renameTo(renamedFile)) {
                        deleteFile = renamedFile;
                    }
                    TravelDoorUtils.deleteDir(deleteFile);
            }

            TravelDoorUtils.initializeSKMapLibrary(dataApplication, mapResDir, (byte) 2, this);
            Log.i("checkNewSKMapFile", "new map version1");
            Log.i("checkFirstTimeInstall", "checkFirstTimeInstall");

            // flagInstall marks that seeding was done; it is written only after every insert below
            // succeeded, so a failure repeats the seeding on the next start.
            SharedPreferences settings = getSharedPreferences("firstTimeInstall", MODE_PRIVATE);
            Boolean firstTimeInstall = settings.getBoolean("flagInstall", false);
            if (!firstTimeInstall) {
                // Ads are switched on only at first install and only when isAdvOEM says so.
                if (TravelDoorUtils.isAdvOEM()) {
                    dataApplication.setAdvToDisplay(true);
                }
                // Oahu becomes the current city and app, with language "001".
                dataApplication.setCityCode("CityCode", TravelDoorConstant.OAHU_CITYCODE);
                dataApplication.setCurrentAppId("CurrentAppId", TravelDoorConstant.OAHU_APPID);
                dataApplication.setCityLanguage("001");
                Log.i("UnzipCityFiles", "UnzipCityFiles");
                (new UnzipCityFiles()).execute("");
                // If the constructor throws, db stays null and the close in finally throws
                // NullPointerException, which its own catch absorbs.
                CreateDatabase db = null;
                try {
                    db = new CreateDatabase(context);
                    ApplicationsDAO applicationsDAO = new ApplicationsDAO(db.open());
                    String lastTime = TravelDoorUtils.getNameByTime();
                    // Dates are written in UTC as yyyy-MM-dd HH:mm:ss, and every seeded row gets
                    // the same fixed last-update date.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Log.i(TAG + " UnzipCityFiles", "Last update date: " + sdf.format(new Date("Fri, 29 Jul 2016 04:15:03 GMT")));
                    if (!firstTimeInstall) {
                        dataApplication.setIsSKPreinstalledMapDl("NewSKMap", 1);
                        dataApplication.setSKMapVersion(SKMAP_SDK_VERISON);
                        // Oahu is inserted first, under its own app id and city code.
                        applicationsDAO.insertApplications(TravelDoorConstant.OAHU_APPID, getResources().getString(R.string.cityselect_oahu_island),
                                System.getProperty("traveldoor.server", "http://cityserver.example") + "/data/", "001", "android", "registed_date", "dl_number", sdf.format(new Date("Fri, 29 Jul 2016 04:15:03 GMT")), lastTime, 1, "", 0, TravelDoorConstant.OAHU_CITYCODE, "", 0, 0);
                        // Seeds 22 more cities: app ids 176 to 197 with city codes 003 to 024 and
                        // names from listCityNameJP in order. With i = 0 that is app 176 and code
                        // "003"; with i = 9, app 185 and code "012". The array must hold at least
                        // 22 names.
                        int cityCodeSc = 3;
                        String lastTimeSc = TravelDoorUtils.getNameByTime();
                        int appId = 176;
                        String[] arraySpinner = getResources().getStringArray(R.array.listCityNameJP);
                        for (int i = 0; i < 22; i++) {
                            String cityNameScreened = arraySpinner[i];
                            String cityCodeSClen3 = String.valueOf(cityCodeSc);

                            // Left-pads to three digits: 3 becomes "003" and 12 becomes "012";
                            // three digits stay as they are.
                            if (cityCodeSClen3.length() == 2) {
                                cityCodeSClen3 = "0" + cityCodeSClen3;
                            } else if (cityCodeSClen3.length() == 1) {
                                cityCodeSClen3 = "00" + cityCodeSClen3;
                            }
                            applicationsDAO.insertApplications(appId, cityNameScreened,
                                    System.getProperty("traveldoor.server", "http://cityserver.example") + "/data/", "001", "android", "registed_date", "dl_number", sdf.format(new Date("Fri, 29 Jul 2016 04:15:03 GMT")), lastTimeSc, 0, System.getProperty("traveldoor.server", "http://cityserver.example") + "/data/001/002/", 0, cityCodeSClen3, "", 0, 0);
                            appId++;
                            cityCodeSc++;
                        }
                        settings = getSharedPreferences("firstTimeInstall", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("flagInstall",true);
                        editor.apply();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            moveToTravelDoorTopActivity();
            } else {
                Log.i("continueToOpenApp", "continueToOpenApp");
                continueToOpenApp();
            }
    }

    /**
     * Normal launches go to the top screen; a launch whose intent has geofenceToMap set to true
     * forwards the geofence store details to MapActivity. Either way this activity finishes.
     */
    public void continueToOpenApp() {
        Log.i("Data progress", "continueToOpenApp entered");
        if (prog != null) {
            prog.dismiss();
        }
        // open app normally if not open from out of app(geofencing)
        if(!getIntent().getBooleanExtra("geofenceToMap", false)) {
            // This route also rebuilds the geofence preferences before leaving.
            moveToTravelDoorTopActivity();
        }else{
            // open from out of app Exp: geofencing(push Notification)
            Log.i("StartActivity", "Open from geofence to Map");
            Intent intent = new Intent(getApplication(), MapActivity.class);
            // appId is read as a string extra and LCO_Store_id as an int, default 0; the sender
            // must use these keys and types for the values to come through.
            intent.putExtra("app_id", getIntent().getStringExtra("appId"));
            intent.putExtra("geofenceToMap", true);
            intent.putExtra("LCO_Store_id", getIntent().getIntExtra("LCO_Store_id", 0));
            intent.putExtra("coordinate", getIntent().getStringExtra("coordinate"));
            intent.putExtra("storeName", getIntent().getStringExtra("storeName"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens TopActivity for the current app id and marks the launch as coming from this screen.
     */
    private void moveToTopActivity() {
        Intent i = new Intent();
        i.setClass(getApplication(), TopActivity.class);
        i.putExtra("app_id", dataApplication.getCurrentAppId("CurrentAppId"));
        i.putExtra("fromStartActivity",true);
        startActivity(i);
        finish();
    }

    private void moveToTravelDoorTopActivity(){
        Log.i(TAG, "moveToTravelDoorTopActivity");
        // Runs before the new screen starts; it rewrites the geofence preferences and restarts the
        // GPS service.
        updateGeoFencing();
        Intent i = new Intent();
        i.setClass(mStartingActivity, TravelDoorTopActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Opens AddInActivity with no extras and closes the splash.
     */
    private void moveToAddInActivity(){
        Intent i = new Intent();
        i.setClass(mStartingActivity, AddInActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Two string switches shape the storage-denied dialog: "goSetting" adds an open-settings
     * button and labels the close button "not now", any other value adds a close-app button;
     * "storageExplanation" makes the positive button reopen the reason dialog, any other value
     * makes it close the app. For example ("closeApp", "storageExplanation") closes on one button
     * and returns to the explanation on the other.
     */
    public void permissionRejectedAlert(final String goToSetting, final String goToAnotherText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(TravelDoorUtils.getStringWithLan(context, "permission_storage_disable_", lang));
        alertDialog.setCancelable(false);
        String closeButton = "OK";
        if (goToSetting.equals("goSetting")) {
            closeButton = TravelDoorUtils.getStringWithLan(context, "permission_not_now_", lang);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TravelDoorUtils.getStringWithLan(context, "permission_open_setting_", lang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // open the app's settings page so the user can grant the permission there
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", TravelDoorStartActivity.this.getPackageName(), null));
                    // The return from the settings page arrives in onActivityResult under
                    // REQUEST_CODE_PERMISSION_TO_SETTING.
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION_TO_SETTING);
                }
            });
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TravelDoorUtils.getStringWithLan(context, "permission_close_app_", lang), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
        }

        // if come to RequestPermission again
        if (goToAnotherText.equals("storageExplanation")) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    permissionStorageReasonAlert();
                }
            });
        } else {// go directly to close App
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, closeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * OK asks for GENERAL_PERMS, answered under REQUEST_GENERAL_PERMS; Cancel opens the rejected
     * dialog, whose OK comes back here, so the user can move between the two until they grant or
     * close the app.
     */
    public void permissionStorageReasonAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(TravelDoorStartActivity.this).create();
        alertDialog.setMessage(TravelDoorUtils.getStringWithLan(context, "permission_storage_image_", lang));// Storage permission allows us to save image to storage
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TravelDoorUtils.getStringWithLan(context, "general_cancel_", lang), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                permissionRejectedAlert("closeApp", "storageExplanation");
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(TravelDoorStartActivity.this, GENERAL_PERMS, REQUEST_GENERAL_PERMS);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; storage access is checked again directly. Granted continues
        // to location, otherwise the open-settings dialog is shown again.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_TO_SETTING:
                Log.i("onActivityResult", "REQUEST_CODE_PERMISSION_TO_SETTING");
                if (TravelDoorUtils.canAccessStorage(context)) {
                    Log.i("onActivityResult", "canAccessStorage");
                    checkLocation(true);
                } else {
                    Log.i("onActivityResult", "CANNOT access storage");
                    permissionRejectedAlert("goSetting", "closeAppWithAnotherText");                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Freezes the splash countdown while the activity is not in the foreground.
        super.onPause();
        if (mStartingThread != null)
          mStartingThread.onPause();
    }

    @Override
    protected void onResume() {
        // Restores full speed for the countdown; checkPlayServices may show its error dialog again
        // on every resume.
        super.onResume();
        if (mStartingThread != null)
        mStartingThread.onResume();
        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // Together with removeUpdates above, this drops the location updates from setLocation and
        // interrupts the splash thread; the interrupt ends it only while it is sleeping in its
        // countdown.
        if (mStartingThread != null)
            mStartingThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere ends the splash wait early; every event is reported as handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartingThread.onTouch();
        }
        return true;
    }

    /**
     * Copies a file or a directory tree recursively. In the folder .traveldoor/<lan> under the
     * storage root only children named in downloadedCitiesSet are copied, so getDownloadedCities
     * must have run first; in any other folder every child is copied. A failed mkdir quietly
     * leaves out that subtree.
     */
    private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if(!targetLocation.exists()) {
                if (!targetLocation.mkdir())
                    return;
            }

            String[] children = sourceLocation.list();
            // The names and the file count come from two separate listings of the same folder,
            // read by the same index, so both must return the same entries in the same order.
            for (int i=0; i<sourceLocation.listFiles().length;i++) {

                Log.i("STARTACTIVITY", "copying file..." + children[i]);
                // run for downloaded cities only
                if (!(sourceLocation.toString().equalsIgnoreCase(TravelDoorConstant.PATH_SD_CARD + "/.traveldoor/"+ dataApplication.getFlagLan("lan"))) ||
                        (downloadedCitiesSet.contains(children[i]))) {
                    copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
                } else {
                    Log.i("STARTACTIVITY", "CITY CODE: "+children[i]+" doesn't exist in "+sourceLocation.toString());
                }
            }
        } else {

            // Copies in 1024-byte chunks until read reports end of file; an existing target file
            // is overwritten.
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            // Copy the bits from in.put stream to out.put stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Creates the directory with any missing parents and throws RuntimeException if that fails; a
     * path that already exists, even as a file, is left alone.
     */
    private void createDir(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Cannot create dir " + dir);
            }
        }
    }

    /* collects the city codes (and app id to city code map) of downloaded cities for the current language */
    final Set<String> getDownloadedCities() {
        Log.i("getDownloadedCities", "inside function getDownloadedCities");
        // Both collections are replaced, not cleared, so a DownloadSKMapFiles task already holding
        // the old map keeps it.
        downloadedCitiesSet = new HashSet<>();
        downloadedAppIdCityHash = new HashMap<>();
        CreateDatabase mDb2 = new CreateDatabase(context);
        try {
            ApplicationsDAO applicationsDAO = new ApplicationsDAO(mDb2.open());
            // Downloaded cities for the current language, with flag 1; as read here, column 0 is
            // the app id and column 12 the city code.
            Cursor app = applicationsDAO.getAllApplicationsByLanguageAndDownloadFlag(lang, 1);// downloaded city

            // An empty cursor leaves both collections empty; after an exception the caller gets
            // whatever was gathered so far.
            if (app.moveToFirst()) {
                do{
                    downloadedCitiesSet.add(app.getString(12));
                    downloadedAppIdCityHash.put(app.getInt(0), app.getString(12));
                } while (app.moveToNext());
            }
            app.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDb2.close();
        }
        return downloadedCitiesSet;
    }

    /**
     * Rebuilds the geofence preferences from the database: one GeofenceBean per store of the
     * current app, keyed by the store id as a string and saved as JSON, plus an appId entry.
     * Impression, click and dismissal times saved earlier for a store are carried over, and stores
     * no longer returned are dropped.
     */
    private void updateGeoFencing(){
        Log.i(TAG, "updateGeoFencing");
        HashMap<String,GeofenceBean> mHashGFB = new HashMap<>();
        SharedPreferences shared = context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);
        Gson gson = new Gson();


        CreateDatabase db = null;
        try {
            db = new CreateDatabase(context);
            Cursor cursor = new LCO_storeDAO(db.open()).getGeofencingStores(dataApplication.getCurrentAppId("CurrentAppId"));
            Log.d(TAG, "Count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        // Coordinates are stored as "lat:lng", so "35.5:139.7" gives 35.5 and
                        // 139.7; a row that fails to parse is skipped by the inner catch and the
                        // loop goes on.
                        String coordinates = cursor.getString(4);
                        String[] x = coordinates.split(":");
                        double lat = Double.parseDouble(x[0]);
                        double longit = Double.parseDouble(x[1]);
                        int fence_radius = cursor.getInt(5);
                        int geofence_time_sec = cursor.getInt(6);
                        String groupProductCategory = cursor.getString(7);
                        GeofenceBean currentStore = new GeofenceBean(id, cursor.getString(1), cursor.getString(2), cursor.getString(3), lat, longit, fence_radius, geofence_time_sec, groupProductCategory);
                        try {
                            // Keeps the earlier tracking times of a store that was saved before.
                            if(shared.contains(id+"")){
                                GeofenceBean g = gson.fromJson(shared.getString(id+"", ""), GeofenceBean.class);
                                currentStore.setImpressed_time(g.impressed_time);
                                currentStore.setClicked_time(g.clicked_time);
                                currentStore.setDismissed_time(g.dismissed_time);
                            }
                        }catch (Exception e){e.printStackTrace();}
                        Log.i(TAG, currentStore.id + ": " + currentStore.name + ": " + currentStore.title + " " + currentStore.latitude + "," + currentStore.longitude);
                        mHashGFB.put(id+"", currentStore);
                    }catch (Exception e){e.printStackTrace();}

                } while (cursor.moveToNext());
            }
            cursor.close();
            try {
                // The old entries are cleared and committed by a separate editor first; e was
                // taken before that, but its puts are applied afterwards, so the file ends up
                // holding only the new set and appId.
                SharedPreferences.Editor e = shared.edit();
                shared.edit().clear().commit();
                for(GeofenceBean b : mHashGFB.values()){
                    String data = gson.toJson(b);
                    e.putString(b.id+"", data);
                    e.apply();
                    Log.i(TAG, "GeofenceBean added: " + data);
                }
                e.putInt("appId",dataApplication.getCurrentAppId("CurrentAppId")).apply();
            }catch (Exception e){e.printStackTrace();}
            // Restarted only after the new geofence set has been written.
            dataApplication.startGPSService();
            Log.i(TAG, "updateGeoFencing DONE!");
        }catch (Exception e){e.printStackTrace();}
        finally {
            // db is null only if the CreateDatabase constructor threw.
            if(db != null)
                db.close();
        }

    }

    /**
     * Does no work in its background step and only logs in onPostExecute.
     */
    private class UnzipCityFiles extends AsyncTask<String, Integer, String> {

        String cityCode = TravelDoorConstant.OAHU_CITYCODE;
        int appId = 0;
        String languageCode = "001";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... sUrl) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG+" UnzipCityFiles", "continueToOpenApp entered UnzipCityFiles");
        }

    }

    /**
     * Shows a horizontal progress dialog that cannot be cancelled, with the city count in its
     * message, "(0/3)" for three downloaded cities. The background step returns an empty string at
     * once, after which the dialog closes and the app opens through continueToOpenApp.
     */
    private class DownloadSKMapFiles extends  AsyncTask<String, Integer, String> {

        int totalCount = 0;
        ProgressDialog progressDialog;
        HashMap<Integer, String> appIdCity;

        private DownloadSKMapFiles(HashMap<Integer, String> downloadedAppIdCityHash){
            appIdCity = downloadedAppIdCityHash;
            // size() throws NullPointerException if getDownloadedCities has not run yet.
            totalCount = appIdCity.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog  = new ProgressDialog(TravelDoorStartActivity.this);
            progressDialog.setTitle(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this, "map_routing_download_", lang));
            progressDialog.setMessage(TravelDoorUtils.getStringWithLan(TravelDoorStartActivity.this, "general_download_progress_", lang) + " (0/"+totalCount+")");
            progressDialog.setProgress(0);
            // A null format hides the n/max text beside the bar; the count is shown in the message
            // instead.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog
            progressDialog.dismiss();
            continueToOpenApp();
        }

    }

}

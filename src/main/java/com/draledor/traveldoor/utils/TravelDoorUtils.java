package com.draledor.traveldoor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.draledor.traveldoor.StoreWithMapActivity;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.StoreDAO;
import com.google.common.io.ByteStreams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.positioner.SKPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import jp.co.jaldevik.portal.R;

/**
 * Helpers shared by the whole app: language strings, network and permission checks, dialogs,
 * dates, coordinates, files and bitmaps, navigation back to the map and the store, the map library
 * set-up, and the calls to the app's own server and to the travel search API. The server calls
 * never throw: they return the response body, or "" when the request fails.
 */
public class TravelDoorUtils {

    private static final String TAG = "TravelDoorUtils";

    /** Language flag of Japanese; any other flag is English. */
    private static final String LAN_JP = "001";

    private static final String[] TAB_CLASS_NAMES = {"TopActivity", "SearchActivity", "MapActivity", "BookMarkActivity"};

    private static final String[] ENGLISH_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** The offline map of one code is these four files in MAP_DOWNLOAD. */
    private static final String[] OFFLINE_MAP_SUFFIXES = {".skm", ".txg", ".ngi", ".ngi.dat"};

    /** The map screens' state that MapActivity and BookMarkActivity put on their NextIntent. */
    private static final List<String> MAP_STATE_EXTRAS = Arrays.asList("fromActivity", "fromBookMark", "isRankingList",
            "isListView", "MapCenter", "MapZoom", "CategoryMarkers", "DropMarkers", "RouteMarkers", "SelectedRoute",
            "NextRouteLocation", "justMapView", "geofencePin", "fromStoreId", "fromStoreName", "fromStoreRating",
            "fromStoreCatId", "coordinate");

    public TravelDoorUtils() {
    }

    //-------------------------------------------------------
    // Language strings
    //-------------------------------------------------------

    /** Id of the string resource prefix + "jp" for language "001", else prefix + "en"; 0 if there is none. */
    public static int getStringResIdWithLan(Context context, String prefix, String lan) {
        return getStringResIdWithLan(context.getResources(), context.getPackageName(), prefix, lan);
    }

    public static String getStringWithLan(Context context, String prefix, String lan) {
        return context.getString(getStringResIdWithLan(context, prefix, lan));
    }

    private static int getStringResIdWithLan(Resources res, String packageName, String prefix, String lan) {
        return res.getIdentifier(prefix + (LAN_JP.equals(lan) ? "jp" : "en"), "string", packageName);
    }

    /** The travel search API's locale for the app's language. */
    public static String getLocale(DataApplication dataApplication) {
        return LAN_JP.equals(dataApplication.getFlagLan("lan")) ? TravelDoorConstant.SKY_SCANNER_JP_LOCALE
                : TravelDoorConstant.SKY_SCANNER_EN_LOCALE;
    }

    //-------------------------------------------------------
    // Network, permissions, services, device
    //-------------------------------------------------------

    public static boolean checkInternetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Like checkInternetStatus, and tells the user the message when offline. */
    public static boolean checkInternetStatusWithAlert(Context context, String message) {
        if (checkInternetStatus(context)) {
            return true;
        }
        showDialog(message, context);
        return false;
    }

    public static boolean canAccessStorage(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean canAccessLocation(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Background location is a permission of its own from Android 10 on; before, location access covers it. */
    public static boolean canAccessBackgroundLocation(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean androidAPIabove(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean hasGpsModule(LocationManager locationManager) {
        return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNetworkModule(LocationManager locationManager) {
        return locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Whether GPS is switched on. When it is off and showAlert is set, a dialog offers the
     * location settings.
     */
    public static boolean checkGPSEnabled(LocationManager locationManager, final Activity activity, boolean showAlert, String lan) {
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!enabled && showAlert) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.start_gps_alert_title)
                    .setMessage(R.string.start_gps_alert_msg)
                    .setPositiveButton(R.string.start_gps_alert_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(getStringWithLan(activity, "general_cancel_", lan), null)
                    .show();
        }
        return enabled;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The device's Android id, or null when it has none. */
    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** An id for this installation, made once and kept in the app's settings. */
    public static String getUUID(DataApplication dataApplication) {
        String uuid = dataApplication.getUUID();
        if (uuid.length() == 0) {
            uuid = getRandomId();
            dataApplication.setUUID(uuid);
        }
        return uuid;
    }

    public static String getRandomId() {
        return UUID.randomUUID().toString();
    }

    /** Both texts are numbers that make a latitude and a longitude. */
    public static boolean checkStringLatLonIsValid(String lat, String lon) {
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lon);
            return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
        } catch (Exception e) {
            return false;
        }
    }

    //-------------------------------------------------------
    // Build flags: this build is the app's own, with the TravelDoor theme
    //-------------------------------------------------------

    /** Partner builds under another package hide the optional tours. */
    public static boolean hideOptionalTour(String packageName) {
        return !TravelDoorConstant.APP_IDENTIFIER.equals(packageName);
    }

    /** The resources are the app's own, so its theme colours are the TravelDoor ones. */
    public static boolean isTdThemeColor(Resources res) {
        return TravelDoorConstant.APP_IDENTIFIER.equals(res.getResourcePackageName(R.string.app_name));
    }

    /** Only partner builds that carry advertising show it; this build is not one of them. */
    public static boolean isAdvOEM() {
        return false;
    }

    /** The immigration card page for a city ("usa", "kr" or "tw", as in imigration_<name>.html), or "" for none. */
    public static String getImmigrationCardCountryName(String cityCode) {
        int code;
        try {
            code = Integer.parseInt(cityCode);
        } catch (Exception e) {
            return "";
        }
        // City codes 003-024 belong to app ids 176-197; CountryOverviewActivity shows imigration_usa.html for
        // 176-180, imigration_kr.html for 182 and imigration_tw.html for 183.
        if (code >= 3 && code <= 7) {
            return "usa";
        } else if (code == 9) {
            return "kr";
        } else if (code == 10) {
            return "tw";
        }
        return "";
    }

    //-------------------------------------------------------
    // Dialogs and analytics
    //-------------------------------------------------------

    public static void showDialog(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.general_ok, null).show();
    }

    public static void showMessageOkCancelDialog(Context context, String lan, String message,
                                                 DialogInterface.OnClickListener okListener,
                                                 DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok, okListener)
                .setNegativeButton(getStringWithLan(context, "general_cancel_", lan), cancelListener)
                .create()
                .show();
    }

    /** Logs the event tag with the label under the category, as BaseActivity.trackFirebaseAnalyticsEvent does. */
    public void firebaseAnalyticsEvent(Context context, String tag, String category, String label) {
        Bundle bundle = new Bundle();
        bundle.putString(category, label);
        FirebaseAnalytics.getInstance(context).logEvent(tag, bundle);
    }

    //-------------------------------------------------------
    // Dates, times and numbers
    //-------------------------------------------------------

    /** Today as "yyyy-MM-dd", the form the database's dates are compared in. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", in UTC when utc is set, else in the device's time zone. */
    public static String getCurrentSqlDateTime(boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date());
    }

    /** Now as a name, "yyyy_MM_dd_HH_mm_ss". */
    public static String getNameByTime() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
    }

    /** Whether the "yyyy-MM-dd HH:mm:ss" candidate is later than the current one. */
    public static boolean updateLatestDate(String candidate, String current) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return format.parse(candidate).after(format.parse(current));
        } catch (Exception e) {
            return false;
        }
    }

    private static Date parseDay(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        return format.parse(date);
    }

    /** Start of the "yyyy-MM-dd" day in Unix seconds, 0 if the date does not parse. */
    public static long getStartDayUnixTime(String date) {
        try {
            return parseDay(date).getTime() / 1000L;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Last second of the "yyyy-MM-dd" expiry day in Unix seconds, so a coupon stays valid through
     * its expiry date; 0 (long expired) if the date does not parse.
     */
    public static long getExpireUnixTime(String expireDate) {
        try {
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTime(parseDay(expireDate));
            nextDay.add(Calendar.DATE, 1);
            return nextDay.getTimeInMillis() / 1000L - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether the coupon's "yyyy-MM-dd" start date is today or earlier; "0000-00-00" means no start date. */
    public static boolean hasCouponStarted(String couponStartDate) {
        if (couponStartDate == null || couponStartDate.length() < 10) {
            return true;
        }
        return couponStartDate.substring(0, 10).compareTo(getCurrentDate()) <= 0;
    }

    /** "05" gives "5". */
    public static String removeInitialZero(String number) {
        return number.replaceFirst("^0+(?=.)", "");
    }

    /** "05" gives "May"; "" if the text is no month number. */
    public static String getEnglishMonthByNumber(String month) {
        try {
            return ENGLISH_MONTHS[Integer.parseInt(month.trim()) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    /** A "yyyy-MM-dd" date as "5 May 2017" for language "002", else as year, month and day with the year/month/day words. */
    public static String getFullDateFormat(String date, String lan, Resources res) {
        try {
            String[] parts = date.substring(0, 10).split("-");
            String month = removeInitialZero(parts[1]);
            String day = removeInitialZero(parts[2]);
            if ("002".equals(lan)) {
                return day + " " + getEnglishMonthByNumber(month) + " " + parts[0];
            }
            return parts[0] + res.getString(R.string.year) + month + res.getString(R.string.month) + day + res.getString(R.string.day);
        } catch (Exception e) {
            return "";
        }
    }

    /** The day of a "yyyy-MM-dd HH:mm:ss" time stamp in Japanese form. */
    public static String getCommentJpMonthFromTimestamp(String timestamp, Resources res) {
        return getFullDateFormat(timestamp, LAN_JP, res);
    }

    /** The day of a "yyyy-MM-dd HH:mm:ss" time stamp in English form, "5 May 2017". */
    public static String getCommentEnMonthFromTimestamp(String timestamp) {
        return getFullDateFormat(timestamp, "002", null);
    }

    /** A route time in minutes as hours and minutes. */
    public static String formatDuration(int minutes, String lan, Resources res) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (LAN_JP.equals(lan)) {
            return hours > 0 ? hours + "時間" + rest + "分" : rest + "分";
        }
        return hours > 0 ? hours + " h " + rest + " min" : rest + " min";
    }

    /** A decimal number cut to one digit after the point: "1.53" gives "1.5". */
    public static String subStringCustom(String number) {
        int point = number.indexOf('.');
        return point < 0 ? number : number.substring(0, Math.min(number.length(), point + 2));
    }

    public static int roundNumber(float number) {
        return Math.round(number);
    }

    public static int convertDpToPixels(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    //-------------------------------------------------------
    // Coordinates and distances
    //-------------------------------------------------------

    /** A "lat:lon" coordinate as {lat, lon}, or null if it does not parse. */
    public static double[] coordinateToDouble(String coordinate) {
        try {
            String[] parts = coordinate.split(":");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    /** A "lat:lon" coordinate as a map coordinate, or null if it does not parse. */
    public static SKCoordinate stringToSKCoord(String coordinate) {
        double[] latLon = coordinateToDouble(coordinate);
        return latLon == null ? null : new SKCoordinate(latLon[0], latLon[1]);
    }

    /** A position as "lat:lon". */
    public static String skPositionToString(SKPosition position) {
        if (position == null || position.getCoordinate() == null) {
            return "";
        }
        return position.getCoordinate().getLatitude() + ":" + position.getCoordinate().getLongitude();
    }

    /** Great-circle distance in kilometres (TravelDoorConstant.EARTH_RADIUS is in kilometres). */
    public static double distanceBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2) {
        double dLat = (lat2 - lat1) * TravelDoorConstant.DEGREE;
        double dLon = (lon2 - lon1) * TravelDoorConstant.DEGREE;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * TravelDoorConstant.DEGREE)
                * Math.cos(lat2 * TravelDoorConstant.DEGREE) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * TravelDoorConstant.EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A distance in kilometres as "350m" below one kilometre, else as "1.2km". */
    public static String formatDistance(double kilometres, Resources res) {
        Locale locale = res.getConfiguration().locale;
        if (kilometres < 1) {
            return String.format(locale, "%dm", Math.round(kilometres * 1000));
        }
        return String.format(locale, "%.1fkm", kilometres);
    }

    //-------------------------------------------------------
    // Files and bitmaps
    //-------------------------------------------------------

    /** Deletes a folder with everything in it. */
    public static boolean deleteDir(File dir) {
        return deleteFileOrDirectory(dir);
    }

    public static boolean deleteFileOrDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        return file.delete();
    }

    public static void reNameFile(String from, String to) {
        new File(from).renameTo(new File(to));
    }

    /**
     * The local name of a server file: the name without its extension ("abc.jpg" gives "abc",
     * "/stores/abc.jpg" gives "/stores/abc"). Images are kept under that name; "" and "null" pass.
     */
    public String cutString(String name) {
        if (name == null) {
            return null;
        }
        int point = name.lastIndexOf('.');
        return point > name.lastIndexOf('/') + 1 ? name.substring(0, point) : name;
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        byte[] bytes = ByteStreams.toByteArray(is);
        is.close();
        return new String(bytes, "UTF-8");
    }

    /** Saves the file at url to dest, waiting until it is written; nothing is kept if it fails. */
    public static void downloadImageFromServer(String url, String dest) {
        File file = new File(dest);
        try {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                ByteStreams.copy(in, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadImageFromServer " + url + ": " + e);
            file.delete();
        }
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    public static Drawable getDrawableFromBitmap(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }

    /** Decodes a file scaled down by a power of two while it stays at least width by height. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }

    /** A blurred copy of the bitmap: each pixel averaged over a square of radius pixels around it. */
    public static Bitmap fastblur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages count pixels, step apart from start, over a moving window of 2 * radius + 1 (edges repeated). */
    private static void blurLine(int[] pixels, int start, int step, int count, int radius) {
        int window = 2 * radius + 1;
        int[] sums = new int[4];
        for (int i = -radius; i <= radius; i++) {
            addPixel(sums, pixels[start + Math.max(0, Math.min(count - 1, i)) * step], 1);
        }
        int[] line = new int[count];
        for (int i = 0; i < count; i++) {
            line[i] = (sums[0] / window) << 24 | (sums[1] / window) << 16 | (sums[2] / window) << 8 | sums[3] / window;
            addPixel(sums, pixels[start + Math.max(0, i - radius) * step], -1);
            addPixel(sums, pixels[start + Math.min(count - 1, i + radius + 1) * step], 1);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    private static void addPixel(int[] sums, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sums[c] += sign * (pixel >>> (24 - 8 * c) & 0xff);
        }
    }

    /** Releases the images and children of a view tree that is going away. */
    public static void cleanupView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                cleanupView(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /** Resource id of the category's pin drawable ("pin_" or, small, "pin_small_" + icon), 0 if none. */
    public static int getCatDrawableFromParentIcon(Context context, boolean small, String iconName) {
        return context.getResources().getIdentifier((small ? "pin_small_" : "pin_") + iconName, "drawable",
                context.getPackageName());
    }

    //-------------------------------------------------------
    // Local data
    //-------------------------------------------------------

    /** Average review rank of a store, or null when it has no reviews. */
    public static Float getSpotAvgRating(Context context, int storeId) {
        CreateDatabase database = new CreateDatabase(context);
        try {
            Cursor cursor = new CommentsDAO(database.open()).getSpotAvgRankComments(storeId);
            Float rating = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getFloat(0) : null;
            cursor.close();
            return rating;
        } finally {
            database.close();
        }
    }

    /** Average review rank by store id, for every store with reviews. */
    public static HashMap<Integer, Float> getDefaultSpotAvgStoreRatingHashMap(Context context) {
        HashMap<Integer, Float> ratings = new HashMap<Integer, Float>();
        CreateDatabase database = new CreateDatabase(context);
        try {
            Cursor cursor = new CommentsDAO(database.open()).getDefaultSpotAvgRankComments();
            while (cursor.moveToNext()) {
                ratings.put(cursor.getInt(0), cursor.getFloat(1));
            }
            cursor.close();
        } finally {
            database.close();
        }
        return ratings;
    }

    /** Whether the city has favourite spots of the user's. */
    public static boolean hasFavPin(Context context, int appId) {
        CreateDatabase database = new CreateDatabase(context);
        try {
            Cursor cursor = new StoreDAO(database.open()).getAllMyMapStoreByApplicationId(appId);
            boolean has = cursor.getCount() > 0;
            cursor.close();
            return has;
        } finally {
            database.close();
        }
    }

    /** The current city's top category named by the language string top_sightseeing_, 0 if there is none. */
    public static int getSightseeingCategoryId(DataApplication dataApplication, Context context, Resources res, SQLiteDatabase db) {
        return getParentCategoryId(dataApplication, context, res, db, "top_sightseeing_");
    }

    /** The current city's top category named by the language string top_optional_tour_, 0 if there is none. */
    public static int getOptionalTourCategoryId(DataApplication dataApplication, Context context, Resources res) {
        return getParentCategoryId(dataApplication, context, res, null, "top_optional_tour_");
    }

    private static int getParentCategoryId(DataApplication dataApplication, Context context, Resources res,
                                           SQLiteDatabase db, String namePrefix) {
        String name = res.getString(getStringResIdWithLan(res, context.getPackageName(), namePrefix,
                dataApplication.getFlagLan("lan")));
        String appId = "" + dataApplication.getCurrentAppId("CurrentAppId");
        CreateDatabase database = db == null ? new CreateDatabase(context) : null;
        try {
            Cursor cursor = new CategoriesDAO(db == null ? database.open() : db)
                    .getParentCategoriesbyNameAndApplicationId(name, appId);
            int id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            return id;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /** Ids of the current city's sub categories of a category. */
    public static ArrayList<Integer> getOptionalTourSubCategoryIdList(DataApplication dataApplication, Context context, int categoryId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        CreateDatabase database = new CreateDatabase(context);
        try {
            Cursor cursor = new CategoriesDAO(database.open())
                    .getAllSubCategories(categoryId, dataApplication.getCurrentAppId("CurrentAppId"));
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        } finally {
            database.close();
        }
        return ids;
    }

    /** Id of the city's category whose name holds the given name, -1 if there is none. */
    public static int getSubCategoryId(DataApplication dataApplication, Context context, Resources res,
                                       SQLiteDatabase db, String name, int appId) {
        CreateDatabase database = db == null ? new CreateDatabase(context) : null;
        try {
            Cursor cursor = new CategoriesDAO(db == null ? database.open() : db)
                    .getSubCategoryIdByCategoryPartNameAndApplicationId(name, "" + appId);
            int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
            cursor.close();
            return id;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /** Whether a part of the text holds the name. */
    public static boolean nameComparison(String text, String name) {
        return text != null && name != null && text.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US));
    }

    //-------------------------------------------------------
    // Campaign pop-up and boot date
    //-------------------------------------------------------

    /** Records this start of the city top as the previous boot. */
    public static void setBootDate(DataApplication dataApplication) {
        dataApplication.setPreviousBootDate(System.currentTimeMillis());
    }

    /** The campaign pop-up shows unless the user asked to hide it on the day it was last shown, and that day is today. */
    public static boolean showCampaignPopUp(DataApplication dataApplication, int appId) {
        return !(dataApplication.getHideCampaignPopUp()
                && getCurrentDate().equals(dataApplication.getLastShownCampaignPopUp()));
    }

    //-------------------------------------------------------
    // Navigation
    //-------------------------------------------------------

    /** Full class name of the activity of bottom tab 0-3 (top, search, map, bookmarks). */
    public static String getTabClassName(int tab) {
        return "com.draledor.traveldoor." + TAB_CLASS_NAMES[tab >= 0 && tab < TAB_CLASS_NAMES.length ? tab : 0];
    }

    /** Back to the map screen named in "fromActivity", with the map's state it handed on. */
    public static Intent BackToMapWithInfo(Intent thisIntent, Application application) {
        String from = thisIntent.getStringExtra("fromActivity");
        Intent intent = new Intent().setClassName(application, "com.draledor.traveldoor." + (from == null ? "MapActivity" : from));
        intent.putExtras(thisIntent);
        if (thisIntent.getExtras() != null) {
            for (String key : new HashSet<String>(thisIntent.getExtras().keySet())) {
                if (!MAP_STATE_EXTRAS.contains(key)) {
                    intent.removeExtra(key);
                }
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Back to the store screen, with the store id and flags it handed on. */
    public static Intent BackToStoreWMap(Intent thisIntent, Application application) {
        Intent intent = new Intent(application, StoreWithMapActivity.class);
        intent.putExtras(thisIntent);
        intent.removeExtra("fromStoreActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    //-------------------------------------------------------
    // Map library
    //-------------------------------------------------------

    /** Initialises the map library on the resources in dir, connectivity mode 1 online or 2 offline, and tells the listener. */
    public static void initializeSKMapLibrary(Application application, String dir, byte mode, SKMapsInitializationListener listener) {
        SKMaps.getInstance().initializeSKMaps(application, dir, mode);
        listener.onLibraryInitialized(SKMaps.getInstance().isSKMapsInitialized());
    }

    /** Whether the offline map files of the code (each code of a comma list) are downloaded. */
    public static boolean offlineMapExist(String code) {
        for (String each : code.split(",")) {
            for (String suffix : OFFLINE_MAP_SUFFIXES) {
                if (!new File(TravelDoorConstant.MAP_DOWNLOAD + each + suffix).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Copies the navigation advisor's files the app ships (assets Advisor/) into the map resources. */
    public static void copyOtherMapResources(Activity activity) {
        copyAssets(activity.getAssets(), "Advisor", new File(TravelDoorConstant.MAP_RES, "Advisor"));
    }

    /** Copies the map style file the app ships (assets MapCreator/) into the map resources and notes its path. */
    public static void prepareMapCreatorFile(Activity activity, DataApplication dataApplication) {
        File dir = new File(TravelDoorConstant.MAP_RES, "MapCreator");
        String[] files = copyAssets(activity.getAssets(), "MapCreator", dir);
        if (files.length > 0) {
            dataApplication.setMapCreatorFilePath(new File(dir, files[0]).getPath());
        }
    }

    /** Copies the asset folder's files (and their folders) into dest; returns the names in the folder. */
    private static String[] copyAssets(AssetManager assets, String folder, File dest) {
        String[] names = new String[0];
        try {
            names = assets.list(folder);
            for (String name : names) {
                String path = folder + "/" + name;
                if (assets.list(path).length > 0) {
                    copyAssets(assets, path, new File(dest, name));
                    continue;
                }
                dest.mkdirs();
                try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(new File(dest, name))) {
                    ByteStreams.copy(in, out);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "copyAssets " + folder + ": " + e);
        }
        return names;
    }

    //-------------------------------------------------------
    // The app's own server
    //-------------------------------------------------------

    private static String lan(Context context) {
        return ((DataApplication) context.getApplicationContext()).getFlagLan("lan");
    }

    /** GET of urls[0]; the body, or "" on failure. */
    public static String getDataFromInternet(String... urls) {
        return new HttpMethods().httpGetContent(urls[0]);
    }

    /** POST of the text fields (name, value, name, value, ...; null is sent as "") as multipart; the body, or "" on failure. */
    static String postMultipart(String url, String... fields) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            MultipartEntity entity = new MultipartEntity();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                entity.addPart(fields[i], new StringBody(fields[i + 1] == null ? "" : fields[i + 1], Charset.forName("UTF-8")));
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            return convertStreamToString(client.execute(post).getEntity().getContent());
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + ": " + e);
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static boolean isStatusOk(String body) {
        try {
            return new JSONObject(body).getString("Status").equalsIgnoreCase("OK");
        } catch (Exception e) {
            return false;
        }
    }

    /** The city's store changes since the given "updated_date": {"download_date", "delete_stores", "lco_store"}. */
    public static String GetDataByHttpPost(Context context, int appId, String updatedDate, int type) {
        return postMultipart(ApiTravelDoor.LIST_LCOSTORE_UPDATE, "app", "" + appId, "language", lan(context),
                "updated_date", updatedDate, "type", "" + type);
    }

    /** The city's categories changed since the given date: {"list_categories"}. */
    public static String GetListCategories(Context context, String appId, String updatedDate) {
        return postMultipart(ApiTravelDoor.LIST_CATEGORIES, "app", appId, "language", lan(context), "updated_date", updatedDate);
    }

    /** The city's features: {"features"}. */
    public static String GetFeatureDataByHttpPost(Context context, String appId) {
        return postMultipart(ApiTravelDoor.LIST_FEATURE_UPDATE, "app", appId, "language", lan(context));
    }

    /** The city's most wished stores: {"wish":[{"store_id"}]}. */
    public static String GetWishRankingListByHttpPost(Context context, String appId) {
        return postMultipart(ApiTravelDoor.LIST_WISH_RANKING, "app", appId, "language", lan(context));
    }

    /** The city's gifts: {"Gift"}. */
    public static String GetListGift(Context context, String appId) {
        return postMultipart(ApiTravelDoor.LIST_GIFT, "app", appId, "language", lan(context));
    }

    /** The store's coupons, newer than lastUpdated when one is given: {"Coupons"} (and {"Coupon_data"}, the newest). */
    public static String getCouponFromServer(String storeId, String lastUpdated) {
        return postMultipart(ApiTravelDoor.GET_COUPON, "store_id", storeId, "updated_date", lastUpdated);
    }

    /** The user's points: {"Total_point"}. */
    public static String getPointFromServer(String userId) {
        return postMultipart(ApiTravelDoor.GET_POINT, "user_id", userId);
    }

    /** The points in a getPointFromServer answer, -1 (not known) if it holds none. */
    public static int getPoint(String answer) {
        try {
            return new JSONObject(answer).getInt("Total_point");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Sends the coupon clicks {"coupon_count":[...]}; true when the server took them. */
    public static boolean sendCouponCountByHttpPost(String couponCountJson) {
        return isStatusOk(postMultipart(ApiTravelDoor.COUPON_COUNT, "coupon_count", couponCountJson));
    }

    /** Sends newly favourited store ids ("3,5"); true when the server took them. */
    public static boolean sendFavoriteStoreIdsByHttpPost(Context context, String storeIds) {
        DataApplication dataApplication = (DataApplication) context.getApplicationContext();
        return isStatusOk(postMultipart(ApiTravelDoor.REGISTER_FAVORETE_STORE_IDS,
                "app", "" + dataApplication.getCurrentAppId("CurrentAppId"), "uuid", getUUID(dataApplication),
                "store_ids", storeIds));
    }

    /** The push registration request: the device's push id, place and language. */
    public static String getPushRegistrationURL(String regId, String locale, DataApplication dataApplication, double lat, double lng) {
        return ApiTravelDoor.URL_PUSH_REGISTRATION + "?registration_id=" + Uri.encode(regId)
                + "&uuid=" + Uri.encode(getUUID(dataApplication)) + "&locale=" + Uri.encode(locale)
                + "&lang=" + dataApplication.getFlagLan("lan")
                + "&application_id=" + dataApplication.getCurrentAppId("CurrentAppId")
                + "&lat=" + lat + "&lng=" + lng + "&os_type=" + TravelDoorConstant.PUSH_NOTIFICATION_OS_TYPE;
    }

    //-------------------------------------------------------
    // Flight, hotel and car-hire search API
    //-------------------------------------------------------

    /** A URL of the search API; a path the API answered with is taken from its root. */
    private static String skyscannerUrl(String url) {
        return url.startsWith("/") ? ApiTravelDoor.SKYSCANNER_API + url : url;
    }

    private static String withQuery(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String getFlightAirports(String currency, String locale, String encodedQuery) {
        return getDataFromInternet(ApiTravelDoor.FLIGHT_AIRPORT + "/" + TravelDoorConstant.SKY_SCANNER_MARKET + "/" + currency
                + "/" + locale + "/?query=" + encodedQuery + "&apiKey=" + TravelDoorConstant.SKY_SCANNER_API_KEY);
    }

    public static String getFlightCurrency() {
        return getDataFromInternet(ApiTravelDoor.FLIGHT_CURRENCY + "?apiKey=" + TravelDoorConstant.SKY_SCANNER_API_KEY);
    }

    /** POST of a url-encoded form; the answer's Location header made absolute, or "" on failure. */
    private static String postFormForLocation(String url, String form) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(form, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            Header location = response.getFirstHeader("Location");
            response.getEntity().consumeContent();
            return location == null ? "" : skyscannerUrl(location.getValue());
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + ": " + e);
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** Creates a flight search session; its URL ".../v1.0/{key}", or "" on failure. inDate is "" for one way. */
    public static String getFlightResultSessionUrlByHttpPost(String currency, String locale, String originPlace,
                                                             String destinationPlace, String outDate, String inDate,
                                                             String cabinClass, int adults, int children, int infants) {
        String form = "apiKey=" + TravelDoorConstant.SKY_SCANNER_API_KEY + "&country=" + TravelDoorConstant.SKY_SCANNER_MARKET
                + "&currency=" + Uri.encode(currency) + "&locale=" + Uri.encode(locale)
                + "&originplace=" + Uri.encode(originPlace) + "&destinationplace=" + Uri.encode(destinationPlace)
                + "&outbounddate=" + outDate + (inDate.length() > 0 ? "&inbounddate=" + inDate : "")
                + "&cabinclass=" + cabinClass + "&adults=" + adults + "&children=" + children + "&infants=" + infants;
        return postFormForLocation(ApiTravelDoor.FLIGHT_TICKET_RESULT, form);
    }

    /** One poll of a flight search session, sorted by sortType, direct flights only if asked. */
    public static String getFlightResultBySessionUrl(String sessionKey, boolean isDirect, String sortType) {
        return getDataFromInternet(ApiTravelDoor.FLIGHT_TICKET_RESULT + "/" + sessionKey + "?apiKey="
                + TravelDoorConstant.SKY_SCANNER_API_KEY + "&sorttype=" + sortType + (isDirect ? "&stops=0" : ""));
    }

    /** Asks for the booking details of an itinerary's legs; the URL to read them from, or "". */
    public static String getFlightBookingDetailUrlByHttpPost(String url, String outboundLegId, String inboundLegId) {
        String form = "OutboundLegId=" + Uri.encode(outboundLegId)
                + (inboundLegId.length() > 0 ? "&InboundLegId=" + Uri.encode(inboundLegId) : "");
        return postFormForLocation(withQuery(url, "apiKey=" + TravelDoorConstant.SKY_SCANNER_API_KEY), form);
    }

    public static String getFlightFlightBookingDetailResultByUrl(String url) {
        if (url.length() == 0) {
            return "";
        }
        return getDataFromInternet(withQuery(skyscannerUrl(url), "apiKey=" + TravelDoorConstant.SKY_SCANNER_API_KEY));
    }

    public static String getHotelLocationSearch(String currency, String locale, String encodedQuery) {
        return getDataFromInternet(ApiTravelDoor.HOTEL_LOCATION + "/" + TravelDoorConstant.SKY_SCANNER_MARKET + "/" + currency
                + "/" + locale + "/" + encodedQuery + "?apikey=" + TravelDoorConstant.SKYSCANNER_HOTEL_API_KEY);
    }

    /** Creates a hotel search session: its Location + "******" + the first answer. */
    public static String getHotelResultSessionUrlByHttpGet(String currency, String locale, String entityId, String checkin,
                                                           String checkout, int guests, int rooms) {
        return new HttpMethods().httpGetHeaderLocationAndContent(ApiTravelDoor.HOTEL_SEARCH_SESSION + "/"
                + TravelDoorConstant.SKY_SCANNER_MARKET + "/" + currency + "/" + locale + "/" + entityId + "/" + checkin
                + "/" + checkout + "/" + guests + "/" + rooms + "?apiKey=" + TravelDoorConstant.SKYSCANNER_HOTEL_API_KEY);
    }

    /** One poll of a hotel or car-hire session URL. */
    public static String getHotelResultBySessionUrl(String url) {
        return getDataFromInternet(skyscannerUrl(url));
    }

    /** Creates a hotel details session for the path's search and the hotel: its Location + "******" + the first answer. */
    public static String getHotelDetailSessionUrl(String path, String hotelId) {
        return new HttpMethods().httpGetHeaderLocationAndContent(ApiTravelDoor.SKYSCANNER_API + path + "?apiKey="
                + TravelDoorConstant.SKYSCANNER_HOTEL_API_KEY + "&hotelIds=" + hotelId);
    }

    public static String getHotelDetailBySessionUrl(String url) {
        return getDataFromInternet(skyscannerUrl(url));
    }

    /** Creates a car-hire search session: its Location + "******" + the first answer. Dates and ip come URL-encoded. */
    public static String getCarHireSessionUrl(String currency, String locale, String pickupPlace, String returnPlace,
                                              String pickupDateTime, String returnDateTime, int driverAge, String userIp) {
        return new HttpMethods().httpGetHeaderLocationAndContent(ApiTravelDoor.CARHIRE_SEARCH_SESSION + "/"
                + TravelDoorConstant.SKY_SCANNER_MARKET + "/" + currency + "/" + locale + "/" + pickupPlace + "/"
                + returnPlace + "/" + pickupDateTime + "/" + returnDateTime + "/" + driverAge + "?apiKey="
                + TravelDoorConstant.SKYSCANNER_CARHIRE_API_KEY + "&userip=" + userIp);
    }
}

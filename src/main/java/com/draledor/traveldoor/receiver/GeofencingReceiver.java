/*
 * Handles geofence broadcasts from Google Play services: on an enter transition it turns each
 * triggering request id into an integer and posts a notification for each matching fence
 * definition found in two preference stores. The Geofences preferences hold Gson-serialized beans,
 * one per entry, while the "Geo1" preferences hold one JSON document with a "values" array. Both
 * notification paths allow one display per local calendar day by checking a stored timestamp with
 * updateDisplayNotification. onReceive must run first on each broadcast, because it sets the
 * context, Gson instance and preferences that the other methods read.
 */
package com.draledor.traveldoor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.service.GeofenceDeleteService;
import com.draledor.traveldoor.service.GeofenceDeleteService2;
import com.draledor.traveldoor.service.NotificationTaskService;
import com.draledor.traveldoor.utils.GeofenceErrorMessages;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencingReceiver extends BroadcastReceiver {
    /**
     * Reassigned on every onReceive call, so it always refers to the current broadcast's context.
     */
    Context context;
    /**
     * Assigned in onReceive only for error-free events, before onEnteredGeofences reads them.
     */
    private Gson gson;
    private SharedPreferences prefs;

    /**
     * Each entered id gets two independent lookups, so one id can raise a notification from each
     * store.
     */
    private void onEnteredGeofences(List<Integer> identifiers) {
        Log.i("geofencing", "entered area of " + identifiers.toString());
        for (Integer geofenceID : identifiers) {
            // Map iteration order is not defined, so when two beans share an id the first one
            // reached is used; the break ends the scan after that match.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                try {
                    // appId is stored as an int and read with getInt in sendNotification, so it is
                    // not bean JSON and is skipped.
                    if (entry.getKey().equals("appId"))
                        continue;
                    String jsonStr = prefs.getString(entry.getKey(), null);
                    GeofenceBean currentStore = gson.fromJson(jsonStr, GeofenceBean.class);
                    if (currentStore.id != geofenceID)
                        continue;
                    Log.i("GeofencingReceiver", "json String "+jsonStr);
                    sendNotification(currentStore);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // The second store is a single string under key Geo1 in the Geo1 file; when it is
            // absent no lookup is made.
            SharedPreferences sp=context.getSharedPreferences("Geo1",Context.MODE_PRIVATE);
            String geoJson=sp.getString("Geo1",null);
            if(geoJson!=null){
                try {
                    JSONObject jsonObject = new JSONObject(geoJson);
                    JSONArray arr=jsonObject.getJSONArray("values");
                    for(int i=0;i<arr.length();i++){
                        JSONObject obj=arr.getJSONObject(i);
                        JSONObject jj=obj.getJSONObject("nameValuePairs");
                        // coordinate holds latitude and longitude separated by a comma.
                        String tmp[]=jj.getString("coordinate").split(",");
                        double lat=Double.parseDouble(tmp[0]);
                        double log=Double.parseDouble(tmp[1]);
                        int no=jj.getInt("no");
                        float r=jj.getInt("radius");
                        String title=jj.getString("titile");
                        String message=jj.getString("message");
                        Log.d("geo1",""+lat);
                        Log.d("geo1",""+log);
                        Log.d("geo1",""+no);
                        Log.d("geo1",""+r);
                        // The first array element whose no equals the geofence id is shown; the
                        // array index i is passed as the throttle key number and no as the
                        // notification id.
                        if(geofenceID==no) {
                            // Arguments are a store id of -1, no name and geo type 3.
                            sendNotification2(-1, null, 3,title, message,i,no);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendNotification(GeofenceBean store) {
        String timeCheck = store.getImpressed_time();
        // An empty impressed_time means the bean has not been shown yet, so the daily check is
        // skipped.
        if (timeCheck.length() > 0) {
            if (!updateDisplayNotification(timeCheck)) {
                Log.i("GeofencingReceiver", "Name: " + store.name + " not shown!");
                return;
            } else
                Log.i("GeofencingReceiver", "Geofence Name: " + store.name + " - " + store.geo_type);
        }
        int store_id = store.id;
        int geoType = store.geo_type;
        // Masking keeps the low 28 bits of the clock, so the cast gives 0 to 268,435,455, and
        // adding store_id gives a request code that changes between calls; with store_id 7 and a
        // masked clock of 1,000 the code is 1,007.
        int pendingTime = (int) (System.currentTimeMillis() & 0xfffffffL) + store_id;
        Intent notifIntent = new Intent(context.getApplicationContext(), NotificationTaskService.class);
        if (geoType == TravelDoorConstant.GEO_MAP) {
            notifIntent.putExtra("storeName", store.name);
            notifIntent.putExtra("coordinate", "" + store.latitude + ":" + store.longitude);
        } else if (geoType == TravelDoorConstant.GEO_STATIC) {
            notifIntent.putExtra("staticPage", store.geo_staticpage);
        }
        notifIntent.putExtra("appId", "" + prefs.getInt("appId", 0));

        notifIntent.putExtra("geofencing", true);
        notifIntent.putExtra("geoType", geoType);

        notifIntent.putExtra("store_id", store_id);
        notifIntent.putExtra("uuid",store.getUuid());
        notifIntent.putExtra("url","");

        Log.i("GeofencingReceiver", "receiver with store id  "+store_id+" and Geotype:"+geoType);

        PendingIntent contentIntent = PendingIntent.getService(context, pendingTime, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent i=new Intent(context.getApplicationContext(), GeofenceDeleteService.class);
        i.putExtra("store_id",store_id);
        i.putExtra("storeName",store.name);
        i.putExtra("storeTitle",store.title);
        i.putExtra("storeMsg",store.message);
        // Reusing pendingTime as the request code still gives a separate PendingIntent, because
        // this intent targets a different service class.
        PendingIntent deleteIntent=PendingIntent.getService(context,pendingTime,i,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = store.title;
        // Empty title and message fall back to string resources, with the store name in front of
        // the title.
        if (title.length() == 0)
            title = store.name + " " + context.getString(R.string.geofence_notification_message_en);
        String message = store.message;
        if (message.length() == 0)
            message = context.getString(R.string.geofence_notification_detail_en);
        builder.setSmallIcon(R.drawable.ic_notification_small_lollipop)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_globalapp))
                .setColor(Color.RED)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH);
        if(Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("tabiraba");
        }

        builder.setAutoCancel(true);
        builder.setDeleteIntent(deleteIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is store_id, so a later notification for the same store replaces one
        // still shown.
        notificationManager.notify(store_id, builder.build());

        // Updating the bean after posting records this display; impressed_time is what the next
        // call checks.
        store.setUuid();
        store.setImpressed_time(TravelDoorUtils.getCurrentSqlDateTime(true));
        store.setClicked_time("");
        store.setDismissed_time("");

        String userInfoJSON = gson.toJson(store);
        // Saved under the bean's id as key; apply returns before the write reaches disk.
        prefs.edit().putString(""+store.id, userInfoJSON).apply();

    }


    // Notification for a geofence stored in the "Geo1" preferences, shown at most once a day
    private void sendNotification2(int store_id, String name, int geoType, String Title, String Content, int no,int gid) {

        // GeoCheck keeps the last display time under the key "no" plus number, separate from the
        // bean's impressed_time.
        SharedPreferences sp1=context.getSharedPreferences("GeoCheck",Context.MODE_PRIVATE);
        SharedPreferences sp2=context.getSharedPreferences("GeoCheck2",Context.MODE_PRIVATE);
        String timeCheck = sp1.getString("no"+no, "");
        sp2.getString("no"+no,"");
        if (timeCheck.length() > 0) {
            if (!updateDisplayNotification(timeCheck)) {
                Log.i("GeofencingReceiver", "Name: " + name + " not shown!");
                return;
            } else{
                // Both the allowed branch and the first-time branch store the current time before
                // posting, so a second entry on the same local day returns early.
                timeCheck=TravelDoorUtils.getCurrentSqlDateTime(true);
                SharedPreferences.Editor editor= context.getSharedPreferences("GeoCheck",Context.MODE_PRIVATE).edit();
                editor.putString("no"+no,timeCheck);
                editor.apply();
                Log.i("GeofencingReceiver", "Geofence Name: " + name + " - " + geoType);
            }
        } else{
            timeCheck=TravelDoorUtils.getCurrentSqlDateTime(true);
            SharedPreferences.Editor editor= context.getSharedPreferences("GeoCheck",Context.MODE_PRIVATE).edit();
            editor.putString("no"+no,timeCheck);
            editor.apply();
        }
        // Request code and notification id are both gid, so a new notification for the same
        // geofence number replaces the earlier one, and FLAG_UPDATE_CURRENT updates its content
        // PendingIntent in place.
        int pendingTime=gid;
        Intent notifIntent = new Intent(context.getApplicationContext(), NotificationTaskService.class);
        notifIntent.putExtra("store_id", store_id);
        notifIntent.putExtra("geo_id", gid);
        notifIntent.putExtra("url","");

        // With the caller's store_id of -1 this extra is not added.
        if(store_id>0) notifIntent.putExtra("LCO_Store_id", store_id);
        Log.i("test","service");
        // This is the time just written to GeoCheck.
        notifIntent.putExtra("timeCheck",timeCheck);
        notifIntent.putExtra("uuid",store_id);
        notifIntent.putExtra("geoType",-1);
        PendingIntent contentIntent = PendingIntent.getService(context, pendingTime, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("GeofencingReceiver", "receiver with store id  "+store_id+" and Geotype:"+geoType);

        Intent i=new Intent(context.getApplicationContext(), GeofenceDeleteService2.class);
        i.putExtra("geo_id",gid);
        // Request code gid gives each geofence number its own delete PendingIntent.
        PendingIntent deleteIntent=PendingIntent.getService(context,gid,i,PendingIntent.FLAG_UPDATE_CURRENT);




        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = Title;
        if (title.length() == 0)
            title = (name != null ? name + " " : "") + context.getString(R.string.geofence_notification_message_en);
        String message = Content;
        if (message.length() == 0)
            message = context.getString(R.string.geofence_notification_detail_en);
        // Unlike sendNotification, no setDefaults call is made here.
        builder.setSmallIcon(R.drawable.ic_notification_small_lollipop)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_globalapp))
                .setColor(Color.RED)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_HIGH);
        if(Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("tabiraba");
        }
        builder.setAutoCancel(true);
        builder.setDeleteIntent(deleteIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(gid, builder.build());
    }

    /**
     * Returns false when timeCheck falls on the same local calendar day as now or a later one, and
     * true otherwise.
     */
    private boolean updateDisplayNotification(String timeCheck) {

        boolean isshow = true;
        String time = TravelDoorUtils.getCurrentSqlDateTime(true);

        Log.i("GeofencingReceiver", "updateDisplayNotification : "+time);

        // Both formats use the device's default zone, so the strings are first read as local
        // wall-clock times and then shifted by the offset.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        TimeZone defTime = TimeZone.getDefault();
        Log.i("GeofencingReceiver", "Device Timezone: "+defTime);
        // Offset of UTC relative to the device zone. For a device at UTC+9 with no DST it is
        // -32,400,000 ms, so subtracting it moves both times forward nine hours. DST savings are
        // included only when DST is in effect now.
        long timeZoneOffset = timeZone.getOffset(System.currentTimeMillis()) - defTime.getOffset(System.currentTimeMillis());
        Log.i("GeofencingReceiver", "timeZone Offset no Daylight Savings: "+(timeZone.getRawOffset() - defTime.getRawOffset()));
        Log.i("GeofencingReceiver", "timeZone Offset with Daylight Savings: "+timeZoneOffset);

        try{
            // For a device at UTC+9, stored 14:00 and now 16:00 of one day become 23:00 that day
            // and 01:00 the next; after truncation and adding a day to the stored date, both
            // calendars fall on the same day, compareTo gives 0 and the notification is shown.
            Date dateTimeCheck = format.parse(timeCheck);
            Date dateTimeNow = format.parse(time);
            Log.i("GeofencingReceiver", "Date UTC:"+dateTimeCheck+"  "+dateTimeNow);
            long timeCheck_Long = dateTimeCheck.getTime();
            long timeNow_Long = dateTimeNow.getTime();
            Date date1 = new Date(timeCheck_Long-timeZoneOffset);
            Date date2 = new Date(timeNow_Long-timeZoneOffset);

            Log.i("GeofencingReceiver", "Date timezone:"+date1+"  "+date2);
            // Formatting and parsing again with a date-only pattern truncates both values to local
            // midnight.
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            String text1 = format2.format(date1);
            String text2 = format2.format(date2);
            date1=format2.parse(text1);
            date2=format2.parse(text2);
            Log.i("GeofencingReceiver", "Date format:"+date1+"  "+date2);

            java.util.Calendar calendar1 = java.util.Calendar.getInstance();
            calendar1.setTime(date1);
            calendar1.add(java.util.Calendar.DATE, 1);

            java.util.Calendar calendar2 = java.util.Calendar.getInstance();
            calendar2.setTime(date2);

            Log.i("GeofencingReceiver", "Calendar format:"+format2.format(calendar1.getTime())+"  "+format2.format(calendar2.getTime()));
            Log.i("GeofencingReceiver", "Calendar compareTo:"+calendar1.compareTo(calendar2));
            // A positive result means the stored date plus one day is still after today, that is,
            // the stored date is today or later.
            if(calendar1.compareTo(calendar2)>0)
            {
                isshow = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isshow;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.i("GeofencingReceiver", "onReceive enter");
        // An event with an error is only logged; no preferences are opened and no notification is
        // posted.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if(geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(context, geofencingEvent.getErrorCode());
            Log.e("GeofencingReceiver", errorMessage);
        } else {
            gson = new Gson();
            prefs = context.getApplicationContext().getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);
            int transition = geofencingEvent.getGeofenceTransition();
            // Only enter transitions are handled; any other type is logged with its number.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                List<Geofence> fences = geofencingEvent.getTriggeringGeofences();
                List<Integer> geoIDs = new ArrayList<>();
                for (Geofence fence : fences)
                    geoIDs.add(Integer.parseInt(fence.getRequestId()));
                if(geoIDs.size() > 0)
                    onEnteredGeofences(geoIDs);
            } else {
                String errorMessage = context.getString(R.string.geofence_transition_invalid_type, transition);
                Log.e("GeofencingReceiver", errorMessage);
            }
        }

    }
}

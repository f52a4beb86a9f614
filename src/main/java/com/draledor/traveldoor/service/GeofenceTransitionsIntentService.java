/*
 * Reacts to geofence transition events from Google Play services location by raising notifications
 * for entered geofences. onHandleIntent sets the context, gson and prefs fields, turns each
 * triggering request id into an int and passes the ids to onEnteredGeofences. That method looks
 * each id up in two places: GeofenceBean JSON records in the geofence preferences, handled by
 * sendNotification, and items of the "Geo1" JSON list, handled by sendNotification2. Both senders
 * allow one notification per day through updateDisplayNotification: the first checks the record's
 * impressed time, the second a time kept in "GeoCheck". Tapping a notification starts
 * NotificationTaskService, and dismissing it starts GeofenceDeleteService or
 * GeofenceDeleteService2.
 */
package com.draledor.traveldoor.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.draledor.traveldoor.utils.GeofenceErrorMessages;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends IntentService {

    protected static final String LOG_TAG = GeofenceTransitionsIntentService.class.getName();
    /**
     * Geofence preferences: GeofenceBean JSON stored as a string under each bean id, plus an int
     * under "appId"; assigned in onHandleIntent before any helper runs.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Set to this service at the start of onHandleIntent; the helpers use it for preferences,
     * intents and resources.
     */
    Context context;


    public GeofenceTransitionsIntentService() {
        super(GeofenceTransitionsIntentService.class.getSimpleName());
        Log.d(LOG_TAG, "GeofenceTransitionsIntentService");
    }


    /**
     * Searches both sources for each entered id independently, so one id can raise a notification
     * from each source.
     */
    private void onEnteredGeofences(List<Integer> triggeringIds) {

        Log.i("geofencing","entered area of "+triggeringIds.toString());

        for ( Integer triggeringGeofenceId : triggeringIds) {

            // Read anew for each id, so a record that sendNotification rewrote for an earlier id
            // is seen here.
            Map<?, ?> allEntries = prefs.getAll();

            for (Map.Entry<?, ?> entry : allEntries.entrySet())
            {
                try {
                    // "appId" holds an int, not bean JSON, so reading it as a string would fail.
                    if(((String)entry.getKey()).equals("appId"))
                        continue;

                    // An entry that is not valid bean JSON throws and is skipped by the catch, and
                    // the scan goes on.
                    String storedGPSinfo=prefs.getString((String)entry.getKey(),null);
                    GeofenceBean geofenceBean=gson.fromJson(storedGPSinfo,GeofenceBean.class);

                    // The Integer is unboxed, so values are compared; only the first matching
                    // record is notified.
                    if(geofenceBean.id == triggeringGeofenceId) {
                        Log.i(LOG_TAG,"json String "+storedGPSinfo);
                        sendNotification(geofenceBean);
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // This list is checked for every id, whatever the first source found.
            SharedPreferences check=context.getSharedPreferences("Geo1", Context.MODE_PRIVATE);
            String data=check.getString("Geo1",null);
            if (data!=null){
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    JSONArray jsonArray=jsonObject.getJSONArray("values");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject obj=jsonArray.getJSONObject(i);
                        JSONObject obj1=obj.getJSONObject("nameValuePairs");
                        String coordinate=obj1.getString("coordinate");
                        // The coordinate is expected as "latitude,longitude"; here the parsed
                        // values are only logged. A NumberFormatException is not a JSONException,
                        // so it propagates out of this method.
                        String[] coord=coordinate.split(",");
                        double latitude = Double.parseDouble(coord[0]);
                        double longitude= Double.parseDouble(coord[1]);
                        int no=obj1.getInt("no");
                        float radius= obj1.getInt("radius");
                        String title=obj1.getString("titile");
                        String message=obj1.getString("message");
                        Log.d("geo1",""+latitude);
                        Log.d("geo1",""+longitude);
                        Log.d("geo1",""+no);
                        Log.d("geo1",""+radius);
                        // Items match on "no"; the array index i becomes the key of the per-item
                        // display time, and no becomes the notification and request id.
                        if(triggeringGeofenceId==no) {
                            // -1, null and 3 go in as store id, store name and geo type, and the
                            // title and message come from the item.
                            sendNotification2(-1, null, 3, title, message,i,no);
                            break;
                        }

                    }
                } catch (JSONException e) {
                    // A JSON error skips the rest of the list for this id only.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a notification for a stored record at most once per calendar day, then saves the
     * record with a new impressed time.
     */
    private void sendNotification(GeofenceBean geofenceBean) {
        String lastDisplayedTime =geofenceBean.getImpressed_time();
        // An empty impressed time means the record was never shown, so the daily check does not
        // apply.
        if(lastDisplayedTime.length() > 0) {
            if(!updateDisplayNotification(lastDisplayedTime)) {
                Log.i(LOG_TAG, "Name: " + geofenceBean.name+ " not shown!");
                return; //do not show the notification again on the same day
            }
            Log.i(LOG_TAG, "Geofence Name: " + geofenceBean.name+" - "+geofenceBean.geo_type);
        }

        int store_id = geofenceBean.id;
        int geoType = geofenceBean.geo_type;
        // The mask 268435455 keeps the low 28 bits of the clock, so the value is non-negative
        // before store_id is added. It is only the request code of both pending intents, which
        // gives each notification its own pending intents. The notification itself is posted under
        // store_id, so a later one for the same store replaces the earlier one.
        final int notificationID =  (int)(System.currentTimeMillis() & 268435455L) + store_id;
        Intent i = new Intent( context.getApplicationContext(),
                NotificationTaskService.class );

        // GEO_MAP adds the name and a "latitude:longitude" coordinate, GEO_STATIC adds the static
        // page, and any other type adds neither.
        if(geoType == TravelDoorConstant.GEO_MAP) {
            i.putExtra("storeName", geofenceBean.name);
            i.putExtra("coordinate", geofenceBean.latitude + ":" + geofenceBean.longitude);
        }
        else if  (geoType == TravelDoorConstant.GEO_STATIC){
            //set static page
            i.putExtra("staticPage", geofenceBean.geo_staticpage);
        }

        // appId is stored as an int but sent as a string; when it is absent, "0" is sent.
        i.putExtra("appId",""+prefs.getInt("appId",0));
        i.putExtra("geofencing",true);
        i.putExtra("geoType",geoType);

        i.putExtra("store_id", store_id);
        // This is the uuid from before setUuid runs below.
        i.putExtra("uuid", geofenceBean.getUuid());
        i.putExtra("url", "");
        Log.i(LOG_TAG, "receiver with store id  "+ store_id+ " and Geotype:"+geoType);
        PendingIntent notifIntent = PendingIntent.getService( context,
                notificationID,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT );

        //Handle notification cancel event using GeofenceDeleteService
        Intent iDismiss = new Intent( context.getApplicationContext(),
                GeofenceDeleteService.class );
        // GeofenceDeleteService uses this extra as the key of the record it updates.
        iDismiss.putExtra("store_id", store_id);
        iDismiss.putExtra("storeName", geofenceBean.name);
        iDismiss.putExtra("storeTitle", geofenceBean.title);
        iDismiss.putExtra("storeMsg", geofenceBean.message);
        PendingIntent pi = PendingIntent.getService( context,
                notificationID,
                iDismiss,
                PendingIntent.FLAG_UPDATE_CURRENT );

        // Get a notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

        String tv_title = geofenceBean.title;
        // An empty title falls back to the store name followed by a string resource; an empty
        // message below falls back to another resource.
        if(tv_title.length() == 0)
            tv_title = geofenceBean.name+" "+getString(jp.co.jaldevik.portal.R.string.geofence_notification_message_en);

        String message = geofenceBean.message;

        if(message.length() == 0)
            message = getString(jp.co.jaldevik.portal.R.string.geofence_notification_detail_en);

        // Define the notification settings.
        builder.setSmallIcon(jp.co.jaldevik.portal.R.drawable.ic_notification_small_lollipop);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                jp.co.jaldevik.portal.R.drawable.logo_globalapp));

        builder.setColor(Color.RED);
        builder.setContentTitle(tv_title);
        builder.setContentText(message);
        builder.setContentIntent(notifIntent);
        // The expanded text uses the same message as the collapsed view, default included.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setDefaults(Notification.DEFAULT_ALL); //send defaults LED,vibrate,sound

        // Set the notification priority.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // setChannelId is only called on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "tabiraba";
            builder.setChannelId(channelId);
        }
        // Dismiss notification once the user touches it.
        builder.setAutoCancel(true);
        // Fires when the user clears the notification and starts GeofenceDeleteService for this
        // store.
        builder.setDeleteIntent(pi);

        // Get an instance of the Notification manager
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the notification
        mNotificationManager.notify(store_id, builder.build());

        // The new impressed time saved here is what makes the daily check above block a second
        // notification for this record on the same day. The clicked and dismissed times are
        // cleared for the new showing.
        geofenceBean.setUuid();
        geofenceBean.setImpressed_time(TravelDoorUtils.getCurrentSqlDateTime(true));
        geofenceBean.setClicked_time("");
        geofenceBean.setDismissed_time("");
        String storeinfo = gson.toJson(geofenceBean);
        prefs.edit().putString(geofenceBean.id+"",storeinfo).apply();
    }

    /**
     * check and check2 are the item's title and message, no is its index in the "Geo1" array, and
     * geo1 is its "no" value.
     */
    private void sendNotification2(int storeId, String storeName, int geoType,String check,String check2,int no,int geo1){
        String tv_title="";
        String message="";
        SharedPreferences geofencelatest=context.getSharedPreferences("GeoCheck", Context.MODE_PRIVATE);
        SharedPreferences geofencemain=context.getSharedPreferences("GeoCheck2", Context.MODE_PRIVATE);
        // The key is "no" plus the array index, for example "no2" for the third item.
        String prevTime=geofencelatest.getString("no"+no,"");
        String prevTime2=geofencemain.getString("no"+no,"");

        String time;
        // Each branch that goes on stores the current time first, so time is set before it reaches
        // the intent; a failed check returns without storing anything.
        if(prevTime.length()>0) {
            if (updateDisplayNotification(prevTime)) {
                SharedPreferences.Editor editor=geofencelatest.edit();
                time = TravelDoorUtils.getCurrentSqlDateTime(true);
                editor.putString("no"+no,time);
                editor.apply();
                Log.i(LOG_TAG, "Geofence Name: " + storeName + " - " + geoType);
            } else {
                Log.i(LOG_TAG, "Name: " + storeName + " not shown!");
                return; //do not show the notification again on the same day
            }
        }
        else {
            time = TravelDoorUtils.getCurrentSqlDateTime(true);
            SharedPreferences.Editor editor=geofencelatest.edit();
            editor.putString("no"+no,time);
            editor.apply();
        }

        Intent i = new Intent(context.getApplicationContext(),
                NotificationTaskService.class );
        i.putExtra("store_id",storeId);
        i.putExtra("geo_id",geo1);
        i.putExtra("url", "");
        // With the -1 that onEnteredGeofences passes, this extra is left out.
        if(storeId>0)
            i.putExtra("LCO_Store_id", storeId);
        Log.i("test","service");
        i.putExtra("timeCheck",time);
        i.putExtra("uuid",storeId);
        // The intent always carries geoType -1; the geoType argument is only logged.
        i.putExtra("geoType",-1);
        // The request code is the geofence number, so a later notification for the same item
        // replaces the extras of its pending intent.
        PendingIntent notifIntent = PendingIntent.getService( context,
                geo1,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT );
        Log.i(LOG_TAG, "receiver with store id  "+ storeId+ " and Geotype:"+geoType);


        // GeofenceDeleteService2 matches geo_id against the items' "no" values.
        Intent iDismiss = new Intent( context.getApplicationContext(),
                GeofenceDeleteService2.class );
        iDismiss.putExtra("geo_id", geo1);
        PendingIntent pi = PendingIntent.getService( context,
                geo1,
                iDismiss,
                PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

        // onEnteredGeofences passes a null storeName, so the fallback title is just the string
        // resource.
        if(check.length()==0){
            tv_title = (storeName != null ? storeName + " " : "") + context.getString(jp.co.jaldevik.portal.R.string.geofence_notification_message_en);
        }
        else
            tv_title=check;

        if(check2.length()==0){
            message = context.getString(jp.co.jaldevik.portal.R.string.geofence_notification_detail_en);
        }
        else
            message=check2;

        // Define the notification settings.
        builder.setSmallIcon(jp.co.jaldevik.portal.R.drawable.ic_notification_small_lollipop);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                jp.co.jaldevik.portal.R.drawable.logo_globalapp));

        builder.setColor(Color.RED);
        builder.setContentTitle(tv_title);
        builder.setContentText(message);
        builder.setContentIntent(notifIntent);

        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));

        // Set the notification priority.

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "tabiraba";
            builder.setChannelId(channelId);
        }


        // Dismiss notification once the user touches it.
        builder.setAutoCancel(true);
        builder.setDeleteIntent(pi);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted under the geofence number, while sendNotification posts under store ids, so equal
        // numbers from the two sources replace each other's notification.
        mNotificationManager.notify(geo1, builder.build());


    }


    /**
     * Returns true when the current time falls on a later day than lastDisplayedTime and false
     * when it falls on the same day or earlier; both are parsed as "yyyy-MM-dd HH:mm:ss".
     */
    private boolean updateDisplayNotification(String lastDisplayedTime) {
        String currentDateTime = TravelDoorUtils.getCurrentSqlDateTime(true);
        Log.i(LOG_TAG, "updateDisplayNotification : "+currentDateTime);

        // Stays true if parsing fails, so an unreadable stored time lets the notification show.
        boolean bResult = true;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Get the timezone to UTC
            TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
            TimeZone deviceTimezone = TimeZone.getDefault();
            Log.i(LOG_TAG, "Device Timezone: "+deviceTimezone);

            // This is UTC minus the device offset, DST included only when in effect now. At UTC+9
            // without DST it is -9h, so subtracting it moves 20:00 to 05:00 of the next day.
            long offsetFromUtc = timeZoneUTC.getOffset(System.currentTimeMillis()) - deviceTimezone.getOffset(System.currentTimeMillis());

            Log.i(LOG_TAG, "timeZone Offset no Daylight Savings: "+ (timeZoneUTC.getRawOffset()-deviceTimezone.getRawOffset()));
            Log.i(LOG_TAG, "timeZone Offset with Daylight Savings: "+offsetFromUtc);

            Date utcDisplayData = dateFormatter.parse(lastDisplayedTime);
            Date utcCurrenDate = dateFormatter.parse(currentDateTime);
            Log.i(LOG_TAG, "Date UTC:"+utcDisplayData+"  "+utcCurrenDate);

            // Both instants are shifted by the same offset, measured at the current moment.
            utcDisplayData = new Date(utcDisplayData.getTime()-offsetFromUtc);
            utcCurrenDate = new Date(utcCurrenDate.getTime()-offsetFromUtc);
            Log.i(LOG_TAG, "Date timezone:"+utcDisplayData+"  "+utcCurrenDate);

            // Formatting to a date and parsing it back drops the time of day and leaves midnight
            // of each day.
            SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("yyyy-MM-dd");
            String stringDisplayDate = dateOnlyFormatter.format(utcDisplayData);
            String stringCurrentDate = dateOnlyFormatter.format(utcCurrenDate);
            utcDisplayData = dateOnlyFormatter.parse(stringDisplayDate);
            utcCurrenDate = dateOnlyFormatter.parse(stringCurrentDate);
            Log.i(LOG_TAG, "Date format:"+utcDisplayData+"  "+utcCurrenDate);

            Calendar caDisplayDate = Calendar.getInstance();
            caDisplayDate.setTime(utcDisplayData);
            // If the last display was on day D, this gives D+1. When today is D, compareTo is 1
            // and the result is false; when today is D+1 or later, compareTo is 0 or -1 and the
            // result is true.
            caDisplayDate.add(Calendar.DATE, 1);//add 1 day

            Calendar caCurrentDate = Calendar.getInstance();
            caCurrentDate.setTime(utcCurrenDate);
            Log.i(LOG_TAG, "Calendar format:"+dateOnlyFormatter.format(caDisplayDate.getTime())+"  "+dateOnlyFormatter.format(caCurrentDate.getTime()));

            //if next day is <= current date then show it.
            Log.i(LOG_TAG, "Calendar compareTo:"+caDisplayDate.compareTo(caCurrentDate));
            if( caDisplayDate.compareTo(caCurrentDate) > 0) {
                bResult = false;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return bResult;
    }



    @Override
    protected void onHandleIntent(Intent intent) {

        // Must come first, because the helpers reach preferences, resources and intents through
        // context.
        context = this;
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An error event is logged and nothing else runs.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
            Log.e(LOG_TAG, errorMessage);
            return;
        }else{
            gson=new Gson();
            prefs=getApplicationContext().getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);

            int geofenceTransition = geofencingEvent.getGeofenceTransition();


            // Test that the reported transition was of interest.
            if ( geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER  ) {

                // Only enter transitions reach this point; all others are logged below.
                List triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                List<Integer> arIds = new ArrayList<Integer>();
                for (Object tempIds : triggeringGeofences) {
                    Geofence g = (Geofence)tempIds;
                    // Request ids must be decimal integers; any other id throws a
                    // NumberFormatException out of this method.
                    arIds.add(Integer.parseInt(g.getRequestId()));
                }
                if(arIds.size() > 0) {
                    onEnteredGeofences(arIds);
                }
            } else {
                // Log the error.
                Log.d(LOG_TAG, getString(jp.co.jaldevik.portal.R.string.geofence_transition_invalid_type,
                        geofenceTransition));
            }
        }
    }
}

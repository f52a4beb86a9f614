/*
 * Keeps a queue of geofence analytics records in the application and posts the whole queue to a
 * log server. The constructor does all the work: it parses the queued list from the application's
 * stored JSON, appends the new record, and when online sends every record in one POST, otherwise
 * writing the list back. PostInfoToServer empties the queue only on an "OK" status and otherwise
 * stores the list again, so records build up until a post succeeds. The network call runs
 * synchronously on the calling thread.
 */
package com.draledor.traveldoor.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostGeofenceAnalytics
{
    Context context;
    String geofenceAnalyticsJson;
    Gson gson;
    /**
     * Pending records: the stored queue plus the new one, replaced in the constructor by the
     * parsed list.
     */
    List<GeofenceBean> geofences = new ArrayList<>();
    DataApplication application;
    public PostGeofenceAnalytics(Context context, DataApplication application,
            GeofenceBean newGeofence)
    {
        // Gives the record a uuid before it joins the queue when it has none.
        if(newGeofence.getUuid().isEmpty())
            newGeofence.setUuid();
        Log.d("PostGeofenceAnalytics","PostGeofenceAnalytics()");
        this.context = context;
        this.application = application;
        gson = new Gson();
        geofenceAnalyticsJson = application.getGeofenceAnalytics();
        Type listType = new TypeToken<List<GeofenceBean>>(){}.getType();
        // An empty or absent stored string makes Gson return null, which is replaced by an empty
        // list.
        geofences = new Gson().fromJson(geofenceAnalyticsJson, listType);
        if(geofences == null)
            geofences = new ArrayList<>();

        if(newGeofence != null)
            geofences.add(newGeofence);
        // Online, the whole queue and not just the new record is converted and posted; offline, it
        // is stored for a later attempt.
        if(geofences.size() > 0 && TravelDoorUtils.checkInternetStatus(context)){
            JSONArray geofenceJSONArray = geofenceObjToApiArray();
            PostInfoToServer(geofenceJSONArray);
        }
        else {
            updateLocal();
        }
    }

    public void PostInfoToServer(JSONArray jsonString) {
        Log.d("PostGeofenceAnalytics","http://logapi.example/geofence_logs/store");
        HttpURLConnection urlConn = null;
        try {
            // The base address comes from the "traveldoor.server" system property with a built-in
            // fallback, and an https scheme is opened as an HttpsURLConnection.
            URL url = new URL(System.getProperty("traveldoor.server", "http://logapi.example") + "/geofence_logs/store");
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                urlConn = https;
            } else {
                urlConn = (HttpURLConnection) url.openConnection();
            }
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            // Read and connect timeouts are both 40 seconds.
            urlConn.setReadTimeout(40000 /* milliseconds */);
            urlConn.setConnectTimeout(40000);
            urlConn.setRequestMethod("POST");
            String response = "";
            try {
                // The body has the form {"device_id": uuid, "vendor": app identifier, "platform":
                // "android", "records": [...]}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_id", TravelDoorUtils.getUUID(application));
                jsonObject.put("vendor", TravelDoorConstant.APP_IDENTIFIER);
                jsonObject.put("platform", "android");
                jsonObject.put("records", jsonString);
                Log.i("PostGeofenceAnalytics",
                        "Geofence "+jsonString.length()+" HTTP POST: "+jsonObject.toString());
                Log.i("PostGeofenceAnalytics",
                        "Geofence ---input--- "+
                        "\ndevice_id: "+TravelDoorUtils.getUUID(application)+
                        "\nvendor: "+TravelDoorConstant.APP_IDENTIFIER+
                        "\nplatform: android"+
                        "\nrecords: "+jsonString.toString()+"\n-----------");
                urlConn.setRequestProperty("Accept", "application/json");
                urlConn.setRequestProperty("Content-Type",
                        "application/json; charset=utf-8");
                // Send the request
                DataOutputStream push = new DataOutputStream(urlConn.getOutputStream());
                // Closing the writer flushes the UTF-8 body before the status code is read, which
                // completes the request.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(push, "UTF-8"));
                writer.write(jsonObject.toString());
                writer.close();
                push.close();
                Log.i("PostGeofenceAnalytics", " The status code is " + urlConn.getResponseCode());
                InputStream in = null;
                // A 4xx or 5xx status makes getInputStream throw, which lands in the catch below
                // and stores the queue.
                if (urlConn.getInputStream() != null) {
                    in = urlConn.getInputStream();
                    response = TravelDoorUtils.convertStreamToString(in);
                    Log.i("PostGeofenceAnalytics", "PostDataGPSToServerGeoFen respone: " + response);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Stores the full list for the next attempt, then returns.
                updateLocal();
                return;
            }

            try {
                JSONObject jsonResponse = new JSONObject(response);
                String vendor = jsonResponse.getString("status");
                // Only a status of "OK", matched case-insensitively, clears the queue. Any other
                // status stores the full list for the next attempt. A non-JSON response throws and
                // also stores the full list.
                if (vendor.equalsIgnoreCase("OK")) {
                    Log.i("PostGeofenceAnalytics", "Push success ");
                    // An empty string clears the queue; the next constructor then parses it to
                    // null and starts a fresh list.
                    application.setGeofenceAnalytics("");
                }
                else {
                    updateLocal();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                updateLocal();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PostInfoToServer", "Error in PostDataGPSToServer postData " + e.toString());
        } finally {
            try {
                if (urlConn != null) urlConn.disconnect();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Converts each queued bean with toApiJObj; if one throws, the array keeps the records
     * converted before it and leaves out the rest.
     */
    public JSONArray geofenceObjToApiArray(){
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < geofences.size(); i++) {
                array.put(geofences.get(i).toApiJObj());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return array;
    }

    /**
     * Writes the whole list as Gson JSON into the application, replacing what was stored; an empty
     * list writes nothing and leaves the stored value as it is.
     */
    public void updateLocal(){
        if(geofences.size() > 0){
            String strfences = new Gson().toJson(geofences);
            application.setGeofenceAnalytics(strfences);
            Log.i("PostGeofenceAnalytics","update local with "+strfences);
        }
    }
}

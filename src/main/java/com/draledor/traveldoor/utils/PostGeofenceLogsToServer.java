/*
 * Sends stored geofence log records to a server in one background POST. doInBackground parses the
 * geofence JSON string with Gson into GeofenceBean objects and turns each into a record through
 * toApiJObj. It wraps the records with the device id, vendor and platform and writes the body over
 * HttpURLConnection. Only a response whose status field is OK clears the stored geofence analytics
 * string; any other outcome leaves it unchanged. The task always returns an empty string.
 */
package com.draledor.traveldoor.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledor.traveldoor.bean.GeofenceBean;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostGeofenceLogsToServer extends AsyncTask {
    private DataApplication dataApplication;
    private String geofence;

    private static final String TAG = PostGeofenceLogsToServer.class.getName();

    public PostGeofenceLogsToServer(DataApplication dataApplication, String _geofence) {
        Log.d(TAG, "PostGeofenceLogsToServer()");
        this.dataApplication = dataApplication;
        this.geofence = _geofence;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Log.d(TAG, "doInBackground()");
        // Parse the stored JSON into beans
        Type listType = new TypeToken<List<GeofenceBean>>(){}.getType();
        // Gson returns null for a null or empty input string, which the check below handles.
        List<GeofenceBean> geofenceBeanList = new Gson().fromJson(geofence, listType);

        if (geofenceBeanList == null) {
            Log.d(TAG, "geofenceBeanList is NULL");
            return "";
        }
        else
            Log.d(TAG, "geofenceBeanList.size(): " + geofenceBeanList.size());

        // An empty list sends nothing.
        if(geofenceBeanList.size() > 0){
            JSONArray records = new JSONArray();
            for(int i = 0; i < geofenceBeanList.size(); i++){
                records.put(geofenceBeanList.get(i).toApiJObj());
            }

            HttpURLConnection conn = null;

            try {
                // The base URL comes from the "traveldoor.server" system property, with the
                // built-in host as the fallback when the property is unset.
                URL url = new URL(System.getProperty("traveldoor.server", "https://logapi.example") + "/geofence_logs/store");
                // The cast to HttpsURLConnection is made only for an https URL; both paths get the
                // same settings below.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Sets a 40-second limit for connecting and another for reading.
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setRequestMethod("POST");

                // Make json Obj
                JSONObject jObj = new JSONObject();
                jObj.put("device_id", TravelDoorUtils.getUUID(dataApplication));
                jObj.put("vendor", TravelDoorConstant.APP_IDENTIFIER);
                jObj.put("platform", "android");
                jObj.put("records", records);

                Log.i(TAG, "Geofence "+records.length()+" HTTP POST: " + jObj.toString());
                Log.i(TAG, "Geofence "+"---input--- \n"+"device_id: "+TravelDoorUtils.getUUID(dataApplication)+"\nvendor: "+TravelDoorConstant.APP_IDENTIFIER+"\n"+"platform: android"+"\nrecords: "+records.toString()+"\n-----------");

                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

                // The body is written and the writer closed before getResponseCode, which waits
                // for the server's reply.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter( wr, "UTF-8" ));
                writer.write( jObj.toString() );
                writer.close();
                wr.close();

                int responseCode = conn.getResponseCode();
                Log.i(TAG, " The status code is " + responseCode);

                String resultStr = "";
                // For an error status, getInputStream throws IOException, which lands in the
                // IOException branch, so nothing is cleared.
                if (conn.getInputStream() != null) {
                    resultStr = TravelDoorUtils.convertStreamToString(conn.getInputStream());
                }

                // An empty or non-JSON body raises JSONException here, which also leaves the
                // stored logs in place.
                JSONObject response = new JSONObject(resultStr);
                if(response.getString("status").equalsIgnoreCase("OK")){
                    Log.i(TAG, "Push success");

                    dataApplication.setGeofenceAnalytics("");
                }

            } catch (JSONException e) {
                Log.e(TAG, "JSONException!");
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException!");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IOException!");
                e.printStackTrace();
            } finally {
                // Calling disconnect in finally releases the connection after success and failure
                // alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return "";
    }
}

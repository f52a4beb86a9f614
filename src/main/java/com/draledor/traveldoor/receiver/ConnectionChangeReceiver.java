/*
 * Listens for connectivity broadcasts and, when the network becomes connected, checks real
 * reachability with an HTTP request on a background AsyncTask. After the first successful check
 * following an offline period, it starts PostDataGPSToServer. If a push registration ID exists,
 * location updates are enabled and the stored coordinates are valid, it also re-registers through
 * RegisterIdToServer. wasConnected and pinging are shared between onReceive and the task, so these
 * flags carry across broadcasts only while the same receiver instance is reused.
 */
package com.draledor.traveldoor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.PostDataGPSToServer;
import com.draledor.traveldoor.utils.RegisterIdToServer;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Becomes true only after a successful ping, and is reset by a broadcast that reports no
     * connectivity.
     */
    protected boolean wasConnected = false;
    protected Boolean connected;
    boolean pingSuccess;
    /**
     * Set before a task starts and cleared in handlePingResult, so repeated broadcasts during a
     * check start no second request.
     */
    boolean pinging = false;
    Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();
        if (network != null &&
                network.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            // A broadcast that arrives while already confirmed connected, or while a check is
            // running, does nothing more.
            if (!wasConnected && !pinging) {
                pinging = true;
                new PingTask(context).execute();
            }
        } else if (intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
            wasConnected = false;
        }
    }

    class PingTask extends AsyncTask <String,String,Boolean> {

        Context context;

        protected PingTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            pinging = true;

            Boolean reachable = false;
            HttpURLConnection urlc = null;

            try {
                // The target comes from the system property "traveldoor.server", with a fixed
                // fallback URL.
                URL url = new URL(System.getProperty("traveldoor.server", "https://www.google.com"));
                urlc = (HttpURLConnection) url.openConnection();
                // Only the connect phase is bounded, to 500 ms; getResponseCode can still wait on
                // the read.
                urlc.setConnectTimeout(500);
                urlc.connect();

                // Any status other than 200, redirects included, counts as unreachable.
                if (urlc.getResponseCode() == 200) {
                    Log.i("ConnectionChangeRec", "* ping  with ResponseCode: " + urlc.getResponseCode());
                    reachable = true;
                } else {
                    Log.i("ConnectionChangeRec", "* Connection is too slow with ResponseCode: " + urlc.getResponseCode());
                    reachable = false;
                }
            } catch (MalformedURLException e) {
                Log.e("ConnectionChangeRec", "Erroe in URL to ping " + e);
                reachable = false;
            } catch (IOException e) {
                Log.e("ConnectionChangeRec", "Error in ping "+ e);
                reachable = false;
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }

            return reachable;
        }
        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the main thread, the same thread as onReceive, and updates the shared flags.
            handlePingResult(result);
        }

        protected void handlePingResult(Boolean result) {
            pingSuccess = result;
            if (!wasConnected && pingSuccess) {
                PostDataGPSToServer saveLatLong = new PostDataGPSToServer(context,null);
                saveLatLong.execute();
            }
            if(!wasConnected && pingSuccess){
                DataApplication apc = (DataApplication) context.getApplicationContext();

                // Re-registration needs a non-empty registration ID, the update flag, and a
                // latitude and longitude that TravelDoorUtils accepts. A parse failure is caught
                // and logged.
                if(!apc.getGcmRegId().isEmpty() && apc.getUpdateLocationForPushNotification() && TravelDoorUtils.checkStringLatLonIsValid(apc.getGpsLocationLatitude(), apc.getGpsLocationLongitude())){
                    try{
                        double currentLatitude = Double.parseDouble(apc.getGpsLocationLatitude());
                        double currentLongitude = Double.parseDouble(apc.getGpsLocationLongitude());
                        new RegisterIdToServer(apc,  currentLatitude,  currentLongitude,  true).execute();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            // A failed ping leaves wasConnected false, so the next connected broadcast triggers
            // another check.
            wasConnected = pingSuccess;
            pinging = false;
        }
    }
}

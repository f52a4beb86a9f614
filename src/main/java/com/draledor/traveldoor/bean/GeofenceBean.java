/*
 * Keeps one geofence record (center, radius, texts and type) and builds from it a Play Services
 * Geofence that fires on entry and never expires. A random id set by setUuid and the impressed,
 * clicked and dismissed times are packed by toApiJObj into a JSON object. Beans sort by name.
 */
package com.draledor.traveldoor.bean;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import org.json.JSONObject;

public class GeofenceBean implements Comparable {

    public int id;
    public int geo_type;

    public String name;
    public String title;
    public String message;
    public String geo_staticpage;

    public double latitude;
    public double longitude;

    public float radius;

    public String uuid;
    public String impressed_time;
    public String clicked_time;
    public String dismissed_time;

    public GeofenceBean(int id, String name, String title, String message, double latitude, double longitude, float radius, int geo_type, String geo_staticpage) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.message = message;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.geo_type = geo_type;
        this.geo_staticpage = geo_staticpage;

        // The tracking fields start as empty strings rather than null, so toApiJObj writes a
        // string for each of them even before setUuid or the time setters run.
        uuid = "";
        impressed_time = "";
        clicked_time = "";
        dismissed_time = "";
    }

    /**
     * Create a Geofence object from a Geofence bean
     *
     * @return Geofence object
     */
    public Geofence buildGeofence() {
        // The request id is the int id as decimal text, so id 42 gives "42", and two beans with
        // the same id produce the same request id.
        return new Geofence.Builder()
                .setRequestId("" + id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * Compares by name only, so beans with equal names count as equal whatever their ids. A null
     * name, or an argument that is not a GeofenceBean, throws.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        GeofenceBean geofenceBean = (GeofenceBean) o;
        return name.compareTo(geofenceBean.name);
    }

    public String getImpressed_time() {
        return impressed_time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setClicked_time(String clicked_time) {
        this.clicked_time = clicked_time;
    }

    public void setDismissed_time(String dismissed_time) {
        this.dismissed_time = dismissed_time;
    }

    public void setImpressed_time(String impressed_time) {
        this.impressed_time = impressed_time;
    }

    public void setUuid() {
        this.uuid = TravelDoorUtils.getRandomId();
    }

    public JSONObject toApiJObj() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", uuid);
            jo.put("store_id", id);
            jo.put("impressed_time", impressed_time);
            jo.put("clicked_time", clicked_time);
            jo.put("dismissed_time", dismissed_time);
            // The text sent is the title, one space, then the message, so "Sale" and "20% off"
            // give "Sale 20% off".
            jo.put("message", title + " " + message);
            Log.d("GeofenceBean", "toApiJObj: " + jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }
}

/*
 * Stub server handlers for what the device reports about where it is: the GPS log (gps_log.php),
 * whose points are kept per device, and the geofence log (/geofence_logs/store), whose impression,
 * click and dismissal records are kept in the order they came.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Locations {

    private static final Map<String, List<JSONArray>> batches = new LinkedHashMap<>();
    private static final List<JSONObject> geofenceRecords = new ArrayList<>();

    /** The GPS points received from the device, in the order they came. */
    public static synchronized List<JSONObject> points(String deviceId) {
        List<JSONObject> points = new ArrayList<>();
        for (JSONArray batch : batches.getOrDefault(deviceId, new ArrayList<JSONArray>())) {
            for (int i = 0; i < batch.length(); i++) {
                points.add(batch.optJSONObject(i));
            }
        }
        return points;
    }

    /** How many points each request from the device held. */
    public static synchronized List<Integer> batchSizes(String deviceId) {
        List<Integer> sizes = new ArrayList<>();
        for (JSONArray batch : batches.getOrDefault(deviceId, new ArrayList<JSONArray>())) {
            sizes.add(batch.length());
        }
        return sizes;
    }

    /** The geofence log records received so far, each with the device_id it came with. */
    public static synchronized List<JSONObject> geofenceRecords() {
        return new ArrayList<>(geofenceRecords);
    }

    static void register(StubServer server) {
        // The app's log sends {"coordinate": [points]}; the map's sends {"coordinate": {"app_id", "coordinates": [points]}}.
        server.handle("/web/api/gps_log.php", request -> {
            String device = request.param("device_id", "");
            String coordinate = request.param("coordinate", "").trim();
            JSONArray sent = coordinate.startsWith("[") ? new JSONArray(coordinate)
                    : coordinate.startsWith("{") ? new JSONObject(coordinate).optJSONArray("coordinates") : null;
            if (device.isEmpty() || sent == null) {
                return new StubServer.Response(400, "{\"status\":\"NG\"}");
            }
            synchronized (Locations.class) {
                if (!batches.containsKey(device)) {
                    batches.put(device, new ArrayList<JSONArray>());
                }
                batches.get(device).add(sent);
            }
            return StubServer.Response.ok("{\"status\":\"OK\"}");
        });
        server.handle("/geofence_logs/store", request -> {
            JSONObject sent = new JSONObject(request.text());
            JSONArray records = sent.optJSONArray("records");
            if (!"POST".equals(request.method) || sent.optString("device_id").isEmpty() || records == null) {
                return new StubServer.Response(400, "{\"status\":\"NG\"}");
            }
            synchronized (Locations.class) {
                for (int i = 0; i < records.length(); i++) {
                    geofenceRecords.add(records.getJSONObject(i).put("device_id", sent.getString("device_id")));
                }
            }
            return StubServer.Response.ok("{\"status\":\"OK\"}");
        });
    }
}

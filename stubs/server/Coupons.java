/*
 * Stub server handlers for coupons: the coupon clicks the app counts (coupon_count.php), kept in
 * memory in the order they came; a store's coupons (get_coupon.php) from data/cities/<city
 * code>/coupons.json, those updated after the date sent when one is sent, as a list ("Coupons") and
 * the newest of them alone ("Coupon_data", "" when there is none).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Coupons {

    private static final List<JSONObject> clicks = new ArrayList<>();

    /** The coupon click records received so far, as the app sent them. */
    public static synchronized List<JSONObject> clicks() {
        return new ArrayList<>(clicks);
    }

    static void register(StubServer server) {
        server.handle("/web/api/coupon_count.php", request -> {
            JSONArray sent = new JSONObject(request.param("coupon_count", "{}")).optJSONArray("coupon_count");
            if (sent == null) {
                return new StubServer.Response(400, "{\"Status\":\"NG\"}");
            }
            synchronized (Coupons.class) {
                for (int i = 0; i < sent.length(); i++) {
                    clicks.add(sent.getJSONObject(i));
                }
            }
            return StubServer.Response.ok("{\"Status\":\"OK\"}");
        });
        server.handle("/web/api/get_coupon.php", request -> {
            String since = request.param("updated_date", "").replaceAll("\\D", "");
            JSONArray coupons = new JSONArray();
            JSONObject newest = null;
            for (JSONObject coupon : all(server)) {
                String updated = coupon.getString("updated_date");
                if (request.param("store_id", "").equals(coupon.optString("store_id")) && updated.replaceAll("\\D", "").compareTo(since) > 0) {
                    coupons.put(coupon.put("inserted_date", coupon.optString("inserted_date", updated)));
                    if (newest == null || updated.compareTo(newest.getString("updated_date")) > 0) {
                        newest = coupon;
                    }
                }
            }
            return StubServer.Response.ok(new JSONObject().put("Coupons", coupons)
                    .put("Coupon_data", newest == null ? "" : newest).toString());
        });
    }

    /** Every city's coupons, each with its city's app id. */
    static List<JSONObject> all(StubServer server) throws Exception {
        List<JSONObject> coupons = new ArrayList<>();
        JSONArray apps = new JSONArray(server.read("applications.json"));
        for (int i = 0; i < apps.length(); i++) {
            for (JSONObject coupon : Stores.list(server, apps.getJSONObject(i).getString("city_code"), "coupons.json")) {
                coupons.add(coupon.put("application_id", String.valueOf(apps.getJSONObject(i).getInt("id"))));
            }
        }
        return coupons;
    }
}

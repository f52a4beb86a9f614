/*
 * Stub server handlers for coupons: the coupon clicks the app counts (coupon_count.php), kept in
 * memory in the order they came; a store's coupons (get_coupon.php) from data/cities/<city
 * code>/coupons.json: those updated after the date sent ("Coupons", all when no date is sent), and
 * the store's current coupon, the unexpired one updated last ("Coupon_data"), when it is among
 * them, or "" when the store has none.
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
            JSONObject current = null;
            for (JSONObject coupon : all(server)) {
                String updated = coupon.getString("updated_date");
                if (!request.param("store_id", "").equals(coupon.optString("store_id"))) {
                    continue;
                }
                coupon.put("inserted_date", coupon.optString("inserted_date", updated));
                if (updated.replaceAll("\\D", "").compareTo(since) > 0) {
                    coupons.put(coupon);
                }
                if (coupon.getString("expire_date").compareTo(Stores.now("yyyy-MM-dd")) >= 0
                        && (current == null || updated.compareTo(current.getString("updated_date")) > 0)) {
                    current = coupon;
                }
            }
            JSONObject answer = new JSONObject().put("Coupons", coupons);
            if (current == null || current.getString("updated_date").replaceAll("\\D", "").compareTo(since) > 0) {
                answer.put("Coupon_data", current == null ? "" : current);
            }
            return StubServer.Response.ok(answer.toString());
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

/*
 * Stub server handlers for coupons: the coupon clicks the app counts (coupon_count.php), kept in
 * memory in the order they came.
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
    }
}

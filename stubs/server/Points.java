/*
 * Stub server handlers for points and gifts, kept per account: a coupon that an account used
 * (add_point.php) adds the coupon's points, once per coupon; a gift (use_point.php) spends its
 * points, refused past the account's balance; get_point.php answers the balance; list_gift.php
 * lists the city's gifts (data/cities/<city code>/gifts.json).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Points {

    private static final String OK = "{\"Status\":\"OK\"}";
    private static final String NG = "{\"Status\":\"NG\"}";

    private static final Map<Integer, Integer> balances = new HashMap<>();
    private static final Set<String> credited = new HashSet<>();

    /** The account's points. */
    public static synchronized int balance(int account) {
        return balances.getOrDefault(account, 0);
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    static void register(StubServer server) {
        server.handle("/web/api/add_point.php", request -> {
            int account = number(request.param("user_id"));
            JSONObject coupon = null;
            for (JSONObject row : Coupons.all(server)) {
                if (row.getInt("id") == number(request.param("coupon_id"))) {
                    coupon = row;
                }
            }
            if (Accounts.account(account) == null || coupon == null) {
                return new StubServer.Response(400, NG);
            }
            synchronized (Points.class) {
                if (credited.add(account + ":" + coupon.getInt("id"))) {
                    balances.put(account, balance(account) + coupon.getInt("point"));
                }
            }
            return StubServer.Response.ok(OK);
        });
        server.handle("/web/api/use_point.php", request -> {
            int account = number(request.param("user_id"));
            for (JSONObject gift : gifts(server, request)) {
                if (Accounts.account(account) != null && gift.getInt("id") == number(request.param("gift_id"))) {
                    synchronized (Points.class) {
                        if (balance(account) < gift.getInt("point")) {
                            return StubServer.Response.ok(NG);
                        }
                        balances.put(account, balance(account) - gift.getInt("point"));
                    }
                    return StubServer.Response.ok(OK);
                }
            }
            return new StubServer.Response(400, NG);
        });
        server.handle("/web/api/get_point.php", request -> {
            int account = number(request.param("user_id"));
            return Accounts.account(account) == null ? new StubServer.Response(400, NG)
                    : StubServer.Response.ok(new JSONObject().put("Total_point", balance(account)).toString());
        });
        server.handle("/web/api/list_gift.php", request -> {
            String language = request.param("language", "001");
            JSONArray gifts = new JSONArray();
            for (JSONObject gift : gifts(server, request)) {
                String code = Cities.app(server, number(request.param("app"))).getString("city_code");
                gifts.put(gift.put("city_code", code).put("store_id", String.valueOf(gift.get("store_id")))
                        .put("updated_date", gift.optString("updated_date", "")).put("language_code", language)
                        .put("image_path", "/data/" + language + "/" + code + "/lco_store/gift/"));
            }
            return StubServer.Response.ok(new JSONObject().put("Gift", gifts).toString());
        });
    }

    /** The gifts of the city of the request's app id. */
    private static List<JSONObject> gifts(StubServer server, StubServer.Request request) throws Exception {
        JSONObject app = Cities.app(server, number(request.param("app")));
        return app == null ? new ArrayList<JSONObject>() : Stores.list(server, app.getString("city_code"), "gifts.json");
    }
}

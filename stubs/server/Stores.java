/*
 * Stub server handlers for a city's store data: the store update (list_global_lcostore_update.php),
 * the categories (list_category.php), the features (list_feature.php), the wish ranking
 * (ranking.php), the favourites the app registers (wish_count.php, kept in memory) and the geo
 * notices (geo.json, from data/geo.json). A city is found by its app id ("app") in
 * data/applications.json; its data lies in data/cities/<city code>/, plain JSON arrays (a missing
 * file is an empty list):
 *   stores.json      lco_store rows: id, store_name, category_id, coordinate "lat:lng", small_image
 *                    (comma list), wide_image, store_summary, store_detail, store_comment, coupon_flg,
 *                    store_start_date, store_end_date, last_updated_date "yyyy-MM-dd HH:mm:ss", and as
 *                    needed priority, must_place, feature_id/_title/_type, disp_priority, user_image,
 *                    user_wide_image, user_description, geo_radius/_type/_title/_message, is_nearby,
 *                    nearby_message, website_url; wish (favourites counted before); deleted (date the
 *                    store went). The update names each store's category (small_category).
 *   categories.json  id, name, icon, wide_image, parent_id (null for a top category), sort_priority,
 *                    updated_date
 *   coupons.json     id, store_id, pin_code, coupon_start_date, expire_date, updated_date, coupon_image,
 *                    coupon_info, coupon_info_to_show, coupon_label, coupon_type, point
 *   gifts.json       id, store_id, title, description, image_name, point
 *   comments.json    comment_id, store_id, share_flg, comments, rank, recommend_flg, user_id, user_name,
 *                    user_avatar, comment_image, updated_date (with the reviews
 *                    kept by Reviews)
 *   features.json    feature_id, date, title, description, image, inserted_date, updated_date
 * A store counts as changed after a date when it, one of its coupons or one of its comments was
 * updated after it; dates are compared by their digits, so "yyyy-MM-dd HH:mm:ss" and
 * "yyyy_MM_dd_HH_mm_ss" both do, and an empty date means everything.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Stores {

    /** Fields the app requires on every store, with the value sent when the data leaves one out. */
    private static final String[][] STORE_DEFAULTS = {{"store_comment", ""}, {"area_id", "0"}, {"wide_image", ""},
            {"small_image", ""}, {"store_summary", ""}, {"store_detail", ""}, {"facebook_url", ""}, {"website_url", ""},
            {"facebook_share_flg", "0"}, {"PINCODE_use_number", "0"}, {"store_message", ""}, {"user_image", ""},
            {"user_wide_image", ""}, {"user_description", ""}, {"show_top", "0"}, {"must_place", "0"}, {"wifi_flg", "0"}};

    /** Favourites registered by the app, counted by store id. */
    private static final Map<Integer, Integer> favourites = new HashMap<>();

    static void register(StubServer server) {
        server.handle("/web/api/list_global_lcostore_update.php", request -> {
            String code = cityCode(server, request);
            String since = digits(request.param("updated_date", ""));
            JSONArray stores = new JSONArray();
            JSONArray deleted = new JSONArray();
            for (JSONObject store : list(server, code, "stores.json")) {
                int id = store.getInt("id");
                if (store.has("deleted")) {
                    if (after(store.getString("deleted"), since)) {
                        deleted.put(String.valueOf(id));
                    }
                    continue;
                }
                List<JSONObject> coupons = byStore(list(server, code, "coupons.json"), "store_id", id);
                List<JSONObject> comments = byStore(Reviews.all(server, code), "store_id", id);
                boolean changed = after(store.getString("last_updated_date"), since);
                for (JSONObject row : coupons) {
                    changed |= after(row.getString("updated_date"), since);
                }
                for (JSONObject row : comments) {
                    changed |= after(row.getString("updated_date"), since);
                }
                if (!changed) {
                    continue;
                }
                JSONObject answer = new JSONObject(store.toString()).put("application_id", request.param("app"));
                for (String[] field : STORE_DEFAULTS) {
                    if (!answer.has(field[0])) {
                        answer.put(field[0], field[1]);
                    }
                }
                for (JSONObject category : byStore(list(server, code, "categories.json"), "id", store.getInt("category_id"))) {
                    answer.put("small_category", category.getString("name"));
                }
                JSONArray gifts = new JSONArray();
                for (JSONObject gift : byStore(list(server, code, "gifts.json"), "store_id", id)) {
                    gifts.put(gift.put("city_code", code).put("language_code", request.param("language", "001")));
                }
                for (JSONObject coupon : coupons) {
                    coupon.put("application_id", request.param("app"));
                }
                stores.put(answer.put("gift", gifts).put("lst_comment", new JSONArray(comments)).put("coupons", new JSONArray(coupons)));
            }
            return StubServer.Response.ok(new JSONObject().put("download_date", now("yyyy-MM-dd HH:mm:ss"))
                    .put("delete_stores", deleted).put("lco_store", stores).toString());
        });
        server.handle("/web/api/list_category.php", request -> {
            String since = digits(request.param("updated_date", ""));
            JSONArray categories = new JSONArray();
            for (JSONObject category : list(server, cityCode(server, request), "categories.json")) {
                if (after(category.getString("updated_date"), since)) {
                    categories.put(category.put("application_id", request.param("app")).put("wide_image", category.optString("wide_image")));
                }
            }
            return StubServer.Response.ok(new JSONObject().put("list_categories", categories).toString());
        });
        server.handle("/web/api/list_feature.php", request -> StubServer.Response.ok(new JSONObject()
                .put("features", new JSONArray(list(server, cityCode(server, request), "features.json"))).toString()));
        server.handle("/web/api/ranking.php", request -> {
            List<JSONObject> stores = list(server, cityCode(server, request), "stores.json");
            List<int[]> counts = new ArrayList<>();
            synchronized (Stores.class) {
                for (JSONObject store : stores) {
                    int count = store.optInt("wish") + favourites.getOrDefault(store.getInt("id"), 0);
                    if (count > 0 && !store.has("deleted")) {
                        counts.add(new int[] {store.getInt("id"), count});
                    }
                }
            }
            counts.sort((a, b) -> b[1] - a[1]);
            JSONArray wish = new JSONArray();
            for (int[] count : counts) {
                wish.put(new JSONObject().put("store_id", String.valueOf(count[0])));
            }
            return StubServer.Response.ok(new JSONObject().put("wish", wish).toString());
        });
        server.handle("/web/api/wish_count.php", request -> {
            String ids = request.param("store_ids", "");
            if (!ids.matches("\\d+(,\\d+)*")) {
                return new StubServer.Response(400, "{\"Status\":\"NG\"}");
            }
            synchronized (Stores.class) {
                for (String id : ids.split(",")) {
                    favourites.merge(Integer.valueOf(id), 1, Integer::sum);
                }
            }
            return StubServer.Response.ok("{\"Status\":\"OK\"}");
        });
        server.handle("/web/api/geo.json", request -> StubServer.Response.ok(server.read("geo.json")));
    }

    private static String cityCode(StubServer server, StubServer.Request request) throws Exception {
        JSONObject app = Cities.app(server, Integer.parseInt(request.param("app", "0")));
        return app == null ? "" : app.getString("city_code");
    }

    /** The rows of a city's data file, fresh from the file. */
    static List<JSONObject> list(StubServer server, String cityCode, String file) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        if (new File(server.data, "cities/" + cityCode + "/" + file).isFile()) {
            JSONArray array = new JSONArray(server.read("cities/" + cityCode + "/" + file));
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        }
        return rows;
    }

    private static List<JSONObject> byStore(List<JSONObject> rows, String key, int storeId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optInt(key) == storeId) {
                found.add(row);
            }
        }
        return found;
    }

    private static String digits(String date) {
        return date.replaceAll("\\D", "");
    }

    private static boolean after(String date, String sinceDigits) {
        return digits(date).compareTo(sinceDigits) > 0;
    }

    static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

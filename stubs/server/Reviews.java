/*
 * Stub server handlers for store reviews: a store's reviews (get_comment.php) of the share flag
 * asked for, newest first, paged by start and offset, with their average rank; a review sent
 * (add_comment.php) is kept with its photo ("image_data") and its account's name and avatar, a
 * signed-in account's later review of the same store replacing its earlier one. A city's reviews are
 * those of data/cities/<city code>/comments.json and those kept; the store update lists them too,
 * and a kept photo is served at /data/<lang>/<city code>/lco_store/comment/<name>.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Reviews {

    private static final Map<String, List<JSONObject>> kept = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static int nextId = 90001;

    /** The city's reviews: those of its data file, then those sent since. */
    static synchronized List<JSONObject> all(StubServer server, String code) throws Exception {
        List<JSONObject> reviews = Stores.list(server, code, "comments.json");
        for (JSONObject review : kept.getOrDefault(code, new ArrayList<JSONObject>())) {
            reviews.add(new JSONObject(review.toString()));
        }
        return reviews;
    }

    /** A kept photo by its path in the city's folder ("lco_store/comment/<name>"), or null. */
    static synchronized StubServer.Response photo(String code, String path) {
        byte[] photo = photos.get(code + "/" + path);
        return photo == null ? null : new StubServer.Response(200, photo);
    }

    static void register(StubServer server) {
        server.handle("/web/api/get_comment.php", request -> {
            List<JSONObject> reviews = store(server, request, Points.number(request.param("share_flag", "0")));
            reviews.sort((a, b) -> b.optString("updated_date").compareTo(a.optString("updated_date")));
            int start = Math.max(0, Points.number(request.param("start", "0")));
            int end = Math.min(reviews.size(), start + Math.max(0, Points.number(request.param("offset", "10"))));
            return StubServer.Response.ok(new JSONObject().put("average_rank", average(reviews))
                    .put("lst_comment", new JSONArray(reviews.subList(Math.min(start, end), end))).toString());
        });
        server.handle("/web/api/add_comment.php", request -> {
            JSONObject app = Cities.app(server, Points.number(request.param("app")));
            int storeId = Points.number(request.param("id"));
            int rank = Points.number(request.param("rank"));
            boolean known = false;
            for (JSONObject store : app == null ? new ArrayList<JSONObject>() : Stores.list(server, app.getString("city_code"), "stores.json")) {
                known |= store.getInt("id") == storeId && !store.has("deleted");
            }
            if (!known || rank < 1 || rank > 5) {
                return new StubServer.Response(400, "{\"Status\":\"NG\"}");
            }
            String code = app.getString("city_code");
            Map<String, String> account = Accounts.account(Points.number(request.param("user")));
            JSONObject review = null;
            synchronized (Reviews.class) {
                List<JSONObject> city = kept.computeIfAbsent(code, c -> new ArrayList<JSONObject>());
                for (JSONObject earlier : city) {
                    if (account != null && earlier.getInt("store_id") == storeId && earlier.getString("user_id").equals(request.param("user"))) {
                        review = earlier;
                    }
                }
                if (review == null) {
                    review = new JSONObject().put("comment_id", nextId++).put("comment_image", "");
                    city.add(review);
                }
                review.put("store_id", storeId).put("share_flg", 0).put("comments", request.param("comment", ""))
                        .put("rank", rank).put("recommend_flg", Math.max(0, Points.number(request.param("recommend"))))
                        .put("user_id", request.param("user", "")).put("updated_date", Stores.now("yyyy-MM-dd HH:mm:ss"))
                        .put("user_name", account == null ? "" : account.get("name"))
                        .put("user_avatar", account == null ? "" : account.get("avatar"));
                byte[] photo = request.files.get("image_data");
                if (photo != null) {
                    boolean png = photo.length > 3 && photo[1] == 'P' && photo[2] == 'N' && photo[3] == 'G';
                    review.put("comment_image", "review" + review.getInt("comment_id") + (png ? ".png" : ".jpg"));
                    photos.put(code + "/lco_store/comment/" + review.getString("comment_image"), photo);
                }
            }
            List<JSONObject> reviews = store(server, request, 0);
            return StubServer.Response.ok(new JSONObject().put("Status", "OK")
                    .put("comment_id", String.valueOf(review.getInt("comment_id")))
                    .put("image_name", review.getString("comment_image")).put("average_rank", average(reviews))
                    .put("updated_date", review.getString("updated_date")).toString());
        });
    }

    /** The reviews of the request's store ("id") in the city of its app id, with the share flag. */
    private static List<JSONObject> store(StubServer server, StubServer.Request request, int shareFlag) throws Exception {
        List<JSONObject> reviews = new ArrayList<>();
        JSONObject app = Cities.app(server, Points.number(request.param("app")));
        for (JSONObject review : app == null ? reviews : all(server, app.getString("city_code"))) {
            if (review.getInt("store_id") == Points.number(request.param("id")) && review.getInt("share_flg") == shareFlag) {
                reviews.add(review);
            }
        }
        return reviews;
    }

    private static String average(List<JSONObject> reviews) {
        double sum = 0;
        for (JSONObject review : reviews) {
            sum += review.optInt("rank");
        }
        return String.format(Locale.US, "%.1f", reviews.isEmpty() ? 0 : sum / reviews.size());
    }
}

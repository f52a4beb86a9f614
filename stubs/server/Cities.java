/*
 * Stub server handlers for the city guides: the city list (list_application.php) built from
 * data/applications.json and data/flashnews.json, and the minimum app version file.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Cities {

    static void register(StubServer server) {
        server.handle("/web/api/list_application.php", request -> {
            JSONArray apps = new JSONArray(server.read("applications.json"));
            JSONObject byLanguage = new JSONObject();
            for (String language : new String[] {"001", "002"}) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    list.put(new JSONObject()
                            .put("id", String.valueOf(app.getInt("id")))
                            .put("city", app.getString("city"))
                            .put("city_code", app.getString("city_code"))
                            .put("is_light_flg", app.getInt("is_light_flg"))
                            .put("path", server.url() + "/data/" + language + "/" + app.getString("city_code") + "/"));
                }
                byLanguage.put(language, list);
            }
            JSONObject answer = new JSONObject()
                    .put("apps", byLanguage)
                    .put("flashnews", new JSONObject(server.read("flashnews.json")));
            return StubServer.Response.ok(answer.toString());
        });
        server.handle("/web/api/minver_global.json", request -> StubServer.Response.ok(server.read("minver_global.json")));
    }
}

/*
 * Stub server handlers for the information pages: the flash news for a language (get_notify.php,
 * {"content"} from data/flashnews.json, keyed "001"/"002"), a city's country information
 * (get_countryinfo.php?application_id=N, from data/cities/<city code>/country.json: rows id, code,
 * name, description, parent_id; parents carry the section codes "001".."008" and parent_id "0",
 * their entries the parent's id) and the side-menu PDFs (/data/pdf/..., files of data/pdf/).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

class Info {

    static void register(StubServer server) {
        server.handle("/web/api/get_notify.php", request -> {
            JSONObject news = new JSONObject(server.read("flashnews.json"));
            String lang = request.param("lang", "");
            if (!news.has(lang)) {
                return new StubServer.Response(400, "{\"status\":\"NG\"}");
            }
            return StubServer.Response.ok(new JSONObject().put("content", news.getString(lang)).toString());
        });
        server.handle("/web/api/get_countryinfo.php", request -> {
            String appId = request.param("application_id", "0");
            JSONObject app = Cities.app(server, Integer.parseInt(appId));
            if (app == null) {
                return StubServer.Response.ok("{\"status\":\"NG\"}");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject row : Stores.list(server, app.getString("city_code"), "country.json")) {
                JSONObject answer = new JSONObject().put("application_id", appId);
                for (String field : new String[] {"id", "code", "name", "description", "parent_id"}) {
                    answer.put(field, String.valueOf(row.get(field)));
                }
                rows.put(answer);
            }
            return StubServer.Response.ok(new JSONObject().put("status", "OK").put("country_information", rows).toString());
        });
        server.handle("/data/pdf/", request -> {
            File file = new File(server.data, request.path.substring("/data/".length()));
            if (!file.isFile()) {
                return null;
            }
            return new StubServer.Response(200, Files.readAllBytes(file.toPath())).header("Content-Type", "application/pdf");
        });
    }
}

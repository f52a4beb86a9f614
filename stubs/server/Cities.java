/*
 * Stub server handlers for the city guides: the city list (list_application.php) built from
 * data/applications.json and data/flashnews.json, a city's map code and centre (download_data.php),
 * its files under /data/<lang>/<city code>/ from data/cities/<city code>/files/ (and the review photos
 * kept by Reviews), the zip of that
 * folder (android_app_data.zip), and the minimum app version file.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        server.handle("/web/api/download_data.php", request -> {
            JSONObject app = app(server, Integer.parseInt(request.param("application_id")));
            if (app == null) {
                return null;
            }
            return StubServer.Response.ok(new JSONObject()
                    .put("zentatec_mapcode", app.getString("map_code"))
                    .put("map_coordinate", app.getString("coordinate")).toString());
        });
        server.handle("/data/", request -> {
            // /data/<lang>/<city code>/<path>
            String[] parts = request.path.split("/", 5);
            if (parts.length < 5) {
                return null;
            }
            File folder = new File(server.data, "cities/" + parts[3] + "/files");
            if (parts[4].equals("android_app_data.zip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    addToZip(zip, folder, "");
                }
                return new StubServer.Response(200, bytes.toByteArray());
            }
            File file = new File(folder, parts[4]);
            return file.isFile() ? new StubServer.Response(200, Files.readAllBytes(file.toPath())) : Reviews.photo(parts[3], parts[4]);
        });
        server.handle("/web/api/minver_global.json", request -> StubServer.Response.ok(server.read("minver_global.json")));
    }

    static JSONObject app(StubServer server, int id) throws Exception {
        JSONArray apps = new JSONArray(server.read("applications.json"));
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getInt("id") == id) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}

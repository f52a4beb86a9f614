/*
 * Stub server handler for the offline city maps: the four files of a map package,
 * /map/<version>/<map code>.skm|.txg|.ngi|.ngi.dat (the URLs the map SDK stand-in's
 * SKPackageManager names). A package exists for each map code in data/applications.json; each
 * file is a small text naming its package, version, part, city and centre, sent with its length.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Maps {

    private static final String[] PARTS = {".ngi.dat", ".skm", ".txg", ".ngi"};

    static void register(StubServer server) {
        server.handle("/map/", request -> {
            // /map/<version>/<code><part>
            String[] parts = request.path.split("/");
            if (parts.length != 4 || !parts[2].matches("\\d+")) {
                return null;
            }
            for (String part : PARTS) {
                if (parts[3].endsWith(part)) {
                    JSONObject app = app(server, parts[3].substring(0, parts[3].length() - part.length()));
                    return app == null ? null : StubServer.Response.ok("map package " + app.getString("map_code")
                            + "\nversion " + parts[2] + "\npart " + part + "\ncity " + app.getString("city")
                            + "\ncentre " + app.getString("coordinate") + "\n");
                }
            }
            return null;
        });
    }

    private static JSONObject app(StubServer server, String mapCode) throws Exception {
        JSONArray apps = new JSONArray(server.read("applications.json"));
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("map_code").equals(mapCode)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }
}

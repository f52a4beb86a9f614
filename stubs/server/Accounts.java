/*
 * Stub server handlers for accounts: the sign-in (regist_account.php) finds the account of the
 * sign-in service's user ("account" on service "fbtw") or opens a new one, keeps the profile sent
 * (name, e-mail, avatar URL, ...) and answers the account's id and points; the sign-in service's
 * profile picture (/<user>/picture, its host being the server setting) redirects to the user's
 * avatar (/data/avatars/<user>.png, the placeholder data/avatar.png); the feedback survey's six
 * answers (feedback.php) are kept with the account that sent them.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {

    private static final Map<Integer, Map<String, String>> accounts = new LinkedHashMap<>();
    private static final List<Map<String, String>> feedback = new ArrayList<>();

    /** The profile last sent for the account, or null when there is no such account. */
    public static synchronized Map<String, String> account(int id) {
        return accounts.get(id);
    }

    /** The surveys received, each with its app, user_id and answer. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    static void register(StubServer server) {
        server.handle("/web/api/regist_account.php", request -> {
            if (request.param("account", "").isEmpty() || request.param("access_token", "").isEmpty()) {
                return new StubServer.Response(400, "{\"Status\":\"NG\"}");
            }
            int id;
            synchronized (Accounts.class) {
                id = 1001 + accounts.size();
                for (Map.Entry<Integer, Map<String, String>> account : accounts.entrySet()) {
                    if (account.getValue().get("account").equals(request.param("account"))
                            && account.getValue().get("fbtw").equals(request.param("fbtw", ""))) {
                        id = account.getKey();
                    }
                }
                accounts.put(id, new HashMap<>(request.params));
            }
            return StubServer.Response.ok(new JSONObject().put("Account Id", String.valueOf(id))
                    .put("Total_point", Points.balance(id)).toString());
        });
        server.handle("/data/avatars/", request -> request.path.matches("/data/avatars/\\w+\\.png")
                ? new StubServer.Response(200, Files.readAllBytes(new File(server.data, "avatar.png").toPath())) : null);
        server.handle("/web/api/feedback.php", request -> {
            JSONArray answer = new JSONArray(request.param("answer", "[]"));
            if (account(Points.number(request.param("user_id"))) == null || answer.length() != 6) {
                return new StubServer.Response(400, "{\"Status\":\"NG\"}");
            }
            synchronized (Accounts.class) {
                feedback.add(request.params);
            }
            return StubServer.Response.ok("{\"Status\":\"OK\"}");
        });
    }

    /** The sign-in service's picture of a user: a redirect to the user's avatar; null for any other path. */
    static StubServer.Response picture(StubServer server, StubServer.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 3 || !parts[2].equals("picture") || !parts[1].matches("\\w+")) {
            return null;
        }
        return new StubServer.Response(302, "").header("Location", server.url() + "/data/avatars/" + parts[1] + ".png");
    }
}

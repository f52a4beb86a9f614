/*
 * Stub server handlers for the device: the push registration (regist_android_device.php), kept per
 * device id with its locale, language, city and position; the opens of push messages
 * (push_notification_id.php), counted per push id; and the connectivity check at the root (other
 * root paths go to the sign-in service's picture, Accounts.picture).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Devices {

    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> pushOpens = new LinkedHashMap<>();

    /** The last registration received from each device (by uuid). */
    public static synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    /** The opens received for a push id, each with the device's uuid and os_type. */
    public static synchronized List<Map<String, String>> pushOpens(int pushId) {
        List<Map<String, String>> opens = pushOpens.get("" + pushId);
        return opens == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(opens);
    }

    static void register(StubServer server) {
        server.handle("/", request -> "/".equals(request.path) ? StubServer.Response.ok("OK") : Accounts.picture(server, request));
        server.handle("/web/api/push_notification_id.php", request -> {
            String pushId = request.param("push_notification_id", "");
            if (pushId.isEmpty() || request.param("uuid", "").isEmpty()) {
                return new StubServer.Response(400, "NG");
            }
            synchronized (Devices.class) {
                if (!pushOpens.containsKey(pushId)) {
                    pushOpens.put(pushId, new ArrayList<Map<String, String>>());
                }
                pushOpens.get(pushId).add(request.params);
            }
            return StubServer.Response.ok("OK");
        });
        server.handle("/web/api/regist_android_device.php", request -> {
            if (request.param("registration_id", "").isEmpty()) {
                return new StubServer.Response(400, "NG");
            }
            synchronized (Devices.class) {
                registrations.put(request.param("uuid", ""), request.params);
            }
            return StubServer.Response.ok("OK");
        });
    }
}

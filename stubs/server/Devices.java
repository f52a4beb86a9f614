/*
 * Stub server handlers for the device: the push registration (regist_android_device.php), kept per
 * device id with its locale, language, city and position, and the time spent in the app after a
 * push (push_notification_id.php), kept in the order it came.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Devices {

    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private static final List<Map<String, String>> pushStays = new ArrayList<>();

    /** The last registration received from each device (by uuid). */
    public static synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    /** The stays after a push reported so far: push_notification_id, uuid, os_type, sojourn_time. */
    public static synchronized List<Map<String, String>> pushStays() {
        return new ArrayList<>(pushStays);
    }

    static void register(StubServer server) {
        server.handle("/web/api/regist_android_device.php", request -> {
            if (request.param("registration_id", "").isEmpty()) {
                return new StubServer.Response(400, "NG");
            }
            synchronized (Devices.class) {
                registrations.put(request.param("uuid", ""), request.params);
            }
            return StubServer.Response.ok("OK");
        });
        server.handle("/web/api/push_notification_id.php", request -> {
            if (!request.param("sojourn_time", "").matches("-?\\d+")) {
                return new StubServer.Response(400, "NG");
            }
            synchronized (Devices.class) {
                pushStays.add(request.params);
            }
            return StubServer.Response.ok("OK");
        });
    }
}

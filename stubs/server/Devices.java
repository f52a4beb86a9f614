/*
 * Stub server handlers for the device: the push registration (regist_android_device.php), kept per
 * device id with its locale, language, city and position.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Devices {

    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();

    /** The last registration received from each device (by uuid). */
    public static synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(registrations);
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
    }
}

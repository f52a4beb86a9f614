/*
 * Stub server handler for the weather forecast API (/data/2.5/forecast?id=<city id>&units=metric):
 * a three-hourly forecast for the next day, computed from the city's row in data/weather.json
 * ({"<city id>": {name, zone, mean, swing, sky}}: a day's mean temperature in C, half its daily
 * range, peaking at 15:00 local time, and the sky's icon code, "d" by day and "n" by night).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

class Weather {

    static void register(StubServer server) {
        server.handle("/data/2.5/forecast", request -> {
            JSONObject city = new JSONObject(server.read("weather.json")).optJSONObject(request.param("id", ""));
            if (city == null) {
                return new StubServer.Response(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            }
            Calendar local = Calendar.getInstance(TimeZone.getTimeZone(city.getString("zone")));
            long step = 3 * 3600;
            long dt = System.currentTimeMillis() / 1000 / step * step;
            JSONArray list = new JSONArray();
            for (int i = 0; i < 9; i++, dt += step) {
                local.setTimeInMillis(dt * 1000);
                int hour = local.get(Calendar.HOUR_OF_DAY);
                double temp = city.getDouble("mean") + city.getDouble("swing") * Math.cos((hour - 15) * Math.PI / 12);
                list.put(new JSONObject().put("dt", dt)
                        .put("main", new JSONObject().put("temp", Math.round(temp * 10) / 10.0))
                        .put("weather", new JSONArray().put(new JSONObject()
                                .put("icon", city.getString("sky") + (hour >= 6 && hour < 18 ? "d" : "n")))));
            }
            return StubServer.Response.ok(new JSONObject().put("cod", "200").put("cnt", list.length())
                    .put("city", new JSONObject().put("id", request.param("id")).put("name", city.getString("name")))
                    .put("list", list).toString());
        });
    }
}

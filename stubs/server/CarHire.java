/*
 * Stub server handlers for the car hire of the travel search API (the place picker's places come
 * from the flight search's autosuggest, Flights.java): a live-prices session for the
 * places, dates and times and driver age asked (carhire/liveprices: the cars of data/cars.json
 * that can be picked up and returned there, each priced by every website that offers it for the
 * days asked). The websites finish one on each poll; a poll leaves out the cars of the websites it
 * names in deltaExcludeWebsites. The websites each poll excludes are kept, in order (polls()).
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarHire {

    private static final String LIVE_PRICES = "/apiservices/carhire/liveprices/v2/";

    /** A search: what was asked and the answers given so far. */
    private static class Session {
        String currency, pickup, dropoff, from, to;
        int age, days, answers;
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final List<String> polls = Collections.synchronizedList(new ArrayList<String>());

    /** The deltaExcludeWebsites value of each poll so far, in order. */
    public static List<String> polls() {
        synchronized (polls) {
            return new ArrayList<>(polls);
        }
    }

    static void register(StubServer server) {
        server.handle(LIVE_PRICES, request -> {
            String[] parts = request.path.substring(LIVE_PRICES.length()).split("/");
            if (parts.length == 1) {
                Session session = sessions.get(parts[0]);
                if (session == null) {
                    return null;
                }
                String excluded = request.param("deltaExcludeWebsites", "");
                polls.add(excluded);
                return StubServer.Response.ok(answer(server, session, Arrays.asList(excluded.split(","))).toString());
            }
            if (parts.length != 8) {
                return null;
            }
            // {market}/{currency}/{locale}/{pick-up place}/{return place}/{pick-up time}/{return time}/{driver age}
            JSONObject data = new JSONObject(server.read("cars.json"));
            Session session = new Session();
            session.currency = parts[1];
            session.pickup = parts[3];
            session.dropoff = parts[4];
            session.from = parts[5];
            session.to = parts[6];
            session.age = Integer.parseInt(parts[7]);
            LocalDateTime from = LocalDateTime.parse(session.from);
            LocalDateTime to = LocalDateTime.parse(session.to);
            // Priced per calendar day of hire, at least one.
            session.days = (int) Math.max(1, ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate()));
            if (!to.isAfter(from) || from.toLocalDate().isBefore(LocalDate.now()) || session.age < data.getInt("youngest_driver")
                    || Hotels.rate(server, session.currency) == null) {
                return new StubServer.Response(400, "{\"message\":\"return must follow pick-up, from today on, by an adult driver, in a known currency\"}");
            }
            String key = UUID.randomUUID().toString();
            sessions.put(key, session);
            return StubServer.Response.ok(answer(server, session, Collections.<String>emptyList()).toString())
                    .header("Location", LIVE_PRICES + key + "?apiKey=" + request.param("apiKey", "") + "&deltaExcludeWebsites=");
        });
    }

    private static boolean has(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Every website with its progress; the cars of the finished websites that this answer doesn't exclude. */
    private static JSONObject answer(StubServer server, Session session, List<String> excluded) throws Exception {
        JSONObject data = new JSONObject(server.read("cars.json"));
        int finished;
        synchronized (session) {
            finished = session.answers++;
        }
        double rate = Hotels.rate(server, session.currency);
        JSONArray websites = new JSONArray();
        List<JSONObject> sites = Hotels.list(data.getJSONArray("websites"));
        List<String> ready = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            JSONObject site = sites.get(i);
            websites.put(new JSONObject().put("id", site.getString("id")).put("name", site.getString("name"))
                    .put("image_url", server.url() + "/travelimages/" + site.getString("image")).put("in_progress", i >= finished));
            if (i < finished && !excluded.contains(site.getString("id"))) {
                ready.add(site.getString("id"));
            }
        }
        JSONArray cars = new JSONArray();
        for (JSONObject car : Hotels.list(data.getJSONArray("cars"))) {
            if (!has(car.getJSONArray("stations"), session.pickup) || !has(car.getJSONArray("stations"), session.dropoff)) {
                continue;
            }
            double yen = car.getDouble("day_rate") * session.days;
            if (session.age < data.getInt("young_driver_under")) {
                yen += data.getDouble("young_driver_fee_per_day") * session.days;
            }
            for (JSONObject site : sites) {
                if (!ready.contains(site.getString("id")) || !has(car.getJSONArray("websites"), site.getString("id"))) {
                    continue;
                }
                double price = yen * site.getDouble("factor") + (session.pickup.equals(session.dropoff) ? 0 : data.getDouble("one_way_fee"));
                cars.put(new JSONObject().put("vehicle", car.getString("vehicle")).put("car_class_id", car.getInt("car_class_id"))
                        .put("image_id", car.getInt("image_id")).put("seats", car.getInt("seats")).put("doors", car.getInt("doors"))
                        .put("bags", car.getInt("bags")).put("manual", car.getBoolean("manual"))
                        .put("air_conditioning", car.getBoolean("air_conditioning")).put("website_id", site.getString("id"))
                        .put("price_all_days", Hotels.money(price, rate))
                        .put("deeplink_url", site.getString("url") + "?vehicle=" + URLEncoder.encode(car.getString("vehicle"), StandardCharsets.UTF_8)
                                + "&pickup=" + session.pickup + "&dropoff=" + session.dropoff + "&from=" + session.from
                                + "&to=" + session.to + "&age=" + session.age + "&currency=" + session.currency));
            }
        }
        JSONArray images = new JSONArray();
        for (JSONObject image : Hotels.list(data.getJSONArray("images"))) {
            images.put(new JSONObject().put("id", image.getInt("id")).put("url", server.url() + "/travelimages/" + image.getString("name")));
        }
        return new JSONObject().put("cars", cars).put("websites", websites).put("images", images)
                .put("car_classes", data.getJSONArray("car_classes"));
    }
}

/*
 * Stub server handlers for the hotel search of the travel search API: places and hotels by typed
 * text (hotels/autosuggest), a live-prices session for a place and dates (hotels/liveprices: the
 * hotels of data/hotels.json there, priced by each agent for the rooms, guests and nights asked,
 * one more agent answering on each poll) and a hotel's live details (hotels/livedetails: images,
 * amenities, ratings, reviews, every agent's price and deal link). Also the pictures of
 * data/travel-images/ under /travelimages/ and the rates of data/rates.json (units per yen),
 * which the car-hire handlers use too.
 */
package server;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Hotels {

    private static final String LIVE_PRICES = "/apiservices/hotels/liveprices/v2/";
    private static final String LIVE_DETAILS = "/apiservices/hotels/livedetails/v2/";

    /** A live-prices session (hotelId 0) or a hotel's live-details session, with the answers given so far. */
    private static class Session {
        String currency, checkin, checkout;
        int guests, rooms, nights, hotelId, answers;
        List<JSONObject> hotels;
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.handle("/apiservices/hotels/autosuggest/v2/", request -> {
            // /{market}/{currency}/{locale}/{query}
            String[] parts = request.path.split("/");
            String query = parts[parts.length - 1].toLowerCase(Locale.ROOT);
            JSONObject data = new JSONObject(server.read("hotels.json"));
            JSONArray results = new JSONArray();
            JSONArray places = data.getJSONArray("places");
            List<Integer> regions = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (place.getString("name").toLowerCase(Locale.ROOT).contains(query)) {
                    results.put(result(place.getString("id"), place.getString("name"), place.getString("geo_type"), place.getInt("region"), regions));
                }
            }
            for (JSONObject hotel : list(data.getJSONArray("hotels"))) {
                if (hotel.getString("name").toLowerCase(Locale.ROOT).contains(query)) {
                    results.put(result("" + hotel.getInt("hotel_id"), hotel.getString("name"), "Hotel",
                            place(data, hotel.getString("place")).getInt("region"), regions));
                }
            }
            JSONArray answerPlaces = new JSONArray();
            for (JSONObject region : list(data.getJSONArray("regions"))) {
                if (regions.contains(region.getInt("place_id"))) {
                    answerPlaces.put(region);
                }
            }
            return StubServer.Response.ok(new JSONObject().put("results", results).put("places", answerPlaces).toString());
        });

        server.handle(LIVE_PRICES, request -> {
            String[] parts = request.path.substring(LIVE_PRICES.length()).split("/");
            if (parts.length == 1) {
                Session session = sessions.get(parts[0]);
                return session == null ? null : StubServer.Response.ok(prices(server, session).toString());
            }
            if (parts.length != 8) {
                return null;
            }
            // {market}/{currency}/{locale}/{entity id}/{check-in}/{check-out}/{guests}/{rooms}
            Session session = new Session();
            session.currency = parts[1];
            session.checkin = parts[4];
            session.checkout = parts[5];
            session.guests = Integer.parseInt(parts[6]);
            session.rooms = Integer.parseInt(parts[7]);
            session.nights = (int) ChronoUnit.DAYS.between(LocalDate.parse(session.checkin), LocalDate.parse(session.checkout));
            if (session.nights < 1 || LocalDate.parse(session.checkin).isBefore(LocalDate.now()) || session.rooms < 1
                    || session.guests < 1 || rate(server, session.currency) == null) {
                return new StubServer.Response(400, "{\"message\":\"check-in from today on, check-out after it; rooms, guests and currency must be valid\"}");
            }
            JSONObject data = new JSONObject(server.read("hotels.json"));
            session.hotels = new ArrayList<>();
            for (JSONObject hotel : list(data.getJSONArray("hotels"))) {
                JSONObject place = place(data, hotel.getString("place"));
                if (parts[3].equals("" + hotel.getInt("hotel_id")) || parts[3].equals(hotel.getString("place"))
                        || parts[3].equals(place.optString("parent"))) {
                    session.hotels.add(hotel);
                }
            }
            String key = UUID.randomUUID().toString();
            sessions.put(key, session);
            return StubServer.Response.ok(prices(server, session).toString())
                    .header("Location", LIVE_PRICES + key + "?apiKey=" + request.param("apiKey", ""));
        });

        server.handle(LIVE_DETAILS, request -> {
            String[] parts = request.path.substring(LIVE_DETAILS.length()).split("/");
            if (parts.length == 2 && parts[0].equals("poll")) {
                Session session = sessions.get(parts[1]);
                return session == null ? null : StubServer.Response.ok(details(server, session).toString());
            }
            // details/{search key}?hotelIds=
            Session search = parts.length == 2 && parts[0].equals("details") ? sessions.get(parts[1]) : null;
            if (search == null || search.hotels == null) {
                return null;
            }
            Session session = new Session();
            session.currency = search.currency;
            session.checkin = search.checkin;
            session.checkout = search.checkout;
            session.guests = search.guests;
            session.rooms = search.rooms;
            session.nights = search.nights;
            session.hotelId = Integer.parseInt(request.param("hotelIds", "0"));
            session.hotels = new ArrayList<>();
            for (JSONObject hotel : search.hotels) {
                if (hotel.getInt("hotel_id") == session.hotelId) {
                    session.hotels.add(hotel);
                }
            }
            if (session.hotels.isEmpty()) {
                return null;
            }
            String key = UUID.randomUUID().toString();
            sessions.put(key, session);
            return StubServer.Response.ok(details(server, session).toString())
                    .header("Location", LIVE_DETAILS + "poll/" + key + "?apiKey=" + request.param("apiKey", ""));
        });

        server.handle("/travelimages/", request -> {
            // /travelimages/{picture}/{size variant}: every size is the same picture
            File file = new File(server.data, "travel-images/" + request.path.split("/")[2] + ".png");
            return file.isFile() ? new StubServer.Response(200, Files.readAllBytes(file.toPath())).header("Content-Type", "image/png") : null;
        });
    }

    /** Units of the currency per yen, or null for a currency the server doesn't price in. */
    static Double rate(StubServer server, String currency) throws Exception {
        JSONObject rates = new JSONObject(server.read("rates.json"));
        return rates.has(currency) ? rates.getDouble(currency) : null;
    }

    /** A yen amount in the currency, to two decimals. */
    static double money(double yen, double rate) {
        return Math.round(yen * rate * 100) / 100.0;
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject result(String id, String name, String type, int region, List<Integer> regions) throws Exception {
        if (!regions.contains(region)) {
            regions.add(region);
        }
        return new JSONObject().put("individual_id", id).put("display_name", name).put("geo_type", type)
                .put("is_bookable", true).put("parent_place_id", region);
    }

    private static JSONObject place(JSONObject data, String id) throws Exception {
        for (JSONObject place : list(data.getJSONArray("places"))) {
            if (place.getString("id").equals(id)) {
                return place;
            }
        }
        return null;
    }

    /** The agents that have answered by this read: one at the first answer, one more on each poll. */
    private static List<JSONObject> answered(JSONObject data, Session session, JSONArray agentsOut, StubServer server) throws Exception {
        List<JSONObject> agents = list(data.getJSONArray("agents"));
        // Agents here come in on a fixed schedule of exactly one more per read, whatever the time
        // between polls, unlike a live search, where agents answer as and when they respond.
        int count = Math.min(agents.size(), session.answers + 1);
        for (int i = 0; i < agents.size(); i++) {
            JSONObject agent = agents.get(i);
            agentsOut.put(new JSONObject().put("id", agent.getInt("id")).put("name", agent.getString("name"))
                    .put("image_url", server.url() + "/travelimages/" + agent.getString("image")).put("in_progress", i >= count));
        }
        return agents.subList(0, count);
    }

    /** Each answered agent's price of the hotel for the rooms, guests and nights asked, cheapest first. */
    private static JSONArray agentPrices(StubServer server, JSONObject data, Session session, JSONObject hotel,
                                         List<JSONObject> agents, boolean withLinks) throws Exception {
        double rate = rate(server, session.currency);
        int extraGuests = Math.max(0, session.guests - data.getInt("guests_per_room") * session.rooms);
        double perNight = session.rooms * hotel.getDouble("room_night") + extraGuests * data.getDouble("extra_guest_per_night");
        List<JSONObject> prices = new ArrayList<>();
        for (JSONObject agent : agents) {
            // Each agent's price is the same fixed multiple of the room-night rate on every poll,
            // whereas a live-prices service returns whatever each agent actually quotes, which can
            // differ between searches.
            double total = session.nights * perNight * agent.getDouble("factor");
            JSONObject price = new JSONObject().put("id", agent.getInt("id"))
                    .put("price_total", money(total, rate))
                    .put("price_per_room_night", money(total / (session.rooms * session.nights), rate));
            if (withLinks) {
                price.put("deeplink", "hotels/deeplink?agent=" + agent.getInt("id") + "&hotel=" + hotel.getInt("hotel_id")
                        + "&checkin=" + session.checkin + "&checkout=" + session.checkout + "&rooms=" + session.rooms
                        + "&guests=" + session.guests + "&currency=" + session.currency);
            }
            prices.add(price);
        }
        prices.sort((a, b) -> Double.compare(a.optDouble("price_total"), b.optDouble("price_total")));
        return new JSONArray(prices);
    }

    private static JSONObject prices(StubServer server, Session session) throws Exception {
        JSONObject data = new JSONObject(server.read("hotels.json"));
        JSONArray agents = new JSONArray();
        List<JSONObject> answered;
        synchronized (session) {
            answered = answered(data, session, agents, server);
            session.answers++;
        }
        JSONArray hotels = new JSONArray();
        JSONArray prices = new JSONArray();
        for (JSONObject hotel : session.hotels) {
            hotels.put(new JSONObject().put("hotel_id", hotel.getInt("hotel_id")).put("name", hotel.getString("name"))
                    .put("star_rating", hotel.getInt("star_rating")).put("popularity", hotel.getInt("popularity"))
                    .put("latitude", hotel.getDouble("latitude")).put("longitude", hotel.getDouble("longitude"))
                    .put("images", hotel.getJSONObject("images")).put("amenities", hotel.getJSONArray("amenities")));
            prices.put(new JSONObject().put("id", hotel.getInt("hotel_id"))
                    .put("agent_prices", agentPrices(server, data, session, hotel, answered, false)));
        }
        JSONArray amenities = new JSONArray();
        for (JSONObject amenity : list(data.getJSONArray("amenities"))) {
            amenities.put(new JSONObject().put("id", amenity.getInt("id")).put("name", amenity.getString("name")));
        }
        return new JSONObject().put("status", answered.size() == agents.length() ? "COMPLETE" : "PENDING")
                .put("hotels", hotels).put("hotels_prices", prices).put("agents", agents).put("amenities", amenities)
                .put("image_host_url", server.url() + "/travelimages/");
    }

    private static JSONObject details(StubServer server, Session session) throws Exception {
        JSONObject data = new JSONObject(server.read("hotels.json"));
        JSONObject hotel = session.hotels.get(0);
        JSONArray agents = new JSONArray();
        List<JSONObject> answered;
        boolean first;
        synchronized (session) {
            first = session.answers == 0;
            answered = answered(data, session, agents, server);
            session.answers++;
        }
        JSONObject price = new JSONObject().put("id", hotel.getInt("hotel_id")).put("ratings", hotel.getJSONArray("ratings"))
                .put("guests", hotel.getJSONArray("guests"))
                .put("agent_prices", agentPrices(server, data, session, hotel, answered, true));
        if (hotel.has("reviews_count")) {
            price.put("reviews_count", hotel.getInt("reviews_count"));
        }
        JSONObject answer = new JSONObject().put("status", answered.size() == agents.length() ? "COMPLETE" : "PENDING")
                .put("hotels_prices", new JSONArray().put(price)).put("agents", agents);
        if (!first) {
            // The hotel itself comes with the first answer only; the polls bring the prices.
            return answer;
        }
        // The hotel's amenities with the groups they belong to; a group carries the icon key.
        JSONArray ids = hotel.getJSONArray("amenities");
        List<Integer> wanted = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            wanted.add(ids.getInt(i));
        }
        List<JSONObject> all = list(data.getJSONArray("amenities"));
        for (JSONObject amenity : all) {
            int group = amenity.optInt("parent", amenity.getInt("id"));
            if (wanted.contains(amenity.getInt("id")) && !wanted.contains(group)) {
                wanted.add(group);
            }
        }
        JSONArray amenities = new JSONArray();
        for (JSONObject amenity : all) {
            if (wanted.contains(amenity.getInt("id"))) {
                amenities.put(amenity);
            }
        }
        JSONObject info = new JSONObject(hotel.toString());
        for (String internal : new String[] {"place", "room_night", "reviews_count", "ratings", "guests"}) {
            info.remove(internal);
        }
        return answer.put("hotels", new JSONArray().put(info)).put("amenities", amenities)
                .put("image_host_url", server.url() + "/travelimages/");
    }
}

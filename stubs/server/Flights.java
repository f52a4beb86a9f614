/*
 * Stub server handlers for the flight search API, computed from data/flights/: airports and cities
 * by typed text (autosuggest, places.json), the currencies with their formats (currencies.json),
 * pricing sessions that keep the query they are created with and answer the itineraries built
 * from a small timetable (timetable.csv; direct flights, and one change at a third airport) between
 * the airports asked, priced per agent (agents.json) for the passengers, cabin and currency asked,
 * sorted as asked; the first poll of a session is "UpdatesPending" with the airlines' prices alone,
 * later polls "UpdatesComplete" with every agent's. Booking details give each agent's price and link
 * for the chosen legs. Carrier and agent logos are one-colour squares (carriers.json, agents.json).
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flights {

    static final String PRICING = "/apiservices/pricing/v1.0";

    private static final Map<String, String> CABINS = Map.of("Economy", "1", "PremiumEconomy", "1.5", "Business", "3", "First", "5");

    /** The queries of the pricing sessions, by session key, in the order they were created. */
    private static final Map<String, Map<String, String>> sessions = new LinkedHashMap<>();
    private static final Map<String, Integer> polls = new HashMap<>();

    /** The queries the pricing sessions were created with, oldest first. */
    public static synchronized List<Map<String, String>> queries() {
        return new ArrayList<>(sessions.values());
    }

    /** Whether the newest session has been answered complete. */
    public static synchronized boolean answered() {
        String last = null;
        for (String key : sessions.keySet()) {
            last = key;
        }
        return last != null && polls.getOrDefault(last, 0) > 1;
    }

    static void register(StubServer server) {
        server.handle("/apiservices/autosuggest/v1.0/", request -> {
            // /apiservices/autosuggest/v1.0/{market}/{currency}/{locale}/?query=
            String[] parts = request.path.split("/");
            boolean ja = parts.length > 6 && parts[6].startsWith("ja");
            return StubServer.Response.ok(new JSONObject().put("Places", suggest(new Data(server), request.param("query", ""), ja)).toString());
        });
        server.handle("/apiservices/reference/v1.0/currencies", request -> {
            JSONArray currencies = new JSONArray(server.read("flights/currencies.json"));
            for (int i = 0; i < currencies.length(); i++) {
                currencies.getJSONObject(i).remove("PerYen");
            }
            return StubServer.Response.ok(new JSONObject().put("Currencies", currencies).toString());
        });
        server.handle(PRICING, request -> {
            // POST {PRICING}: new session; GET {PRICING}/{key}: a poll; PUT or POST {PRICING}/{key}/booking:
            // booking details asked for; GET {PRICING}/{key}/booking/{outbound leg};{inbound leg}: their answer
            String[] parts = request.path.substring(PRICING.length()).split("/");
            if (parts.length <= 1) {
                return request.method.equals("POST") ? create(new Data(server), request.params) : null;
            }
            Map<String, String> query;
            synchronized (Flights.class) {
                query = sessions.get(parts[1]);
            }
            if (query == null) {
                return new StubServer.Response(410, "");
            }
            Search search = new Search(new Data(server), query);
            if (parts.length == 2) {
                int poll;
                synchronized (Flights.class) {
                    poll = polls.merge(parts[1], 1, Integer::sum);
                }
                return StubServer.Response.ok(search.answer(parts[1], poll > 1, request.param("sorttype", "price"),
                        "0".equals(request.param("stops"))).toString());
            }
            if (parts.length == 3 && !request.method.equals("GET")) {
                String legs = request.param("OutboundLegId", "") + ";" + request.param("InboundLegId", "");
                return search.booking(legs) == null ? new StubServer.Response(400, "")
                        : new StubServer.Response(201, "").header("Location", PRICING + "/" + parts[1] + "/booking/" + legs);
            }
            JSONObject booking = parts.length == 4 ? search.booking(parts[3]) : null;
            return booking == null ? null : StubServer.Response.ok(booking.toString());
        });
        server.handle("/images/flights/", request -> {
            String name = request.path.substring("/images/flights/".length()).replace(".png", "");
            Data data = new Data(server);
            JSONObject owner = name.startsWith("agent-") ? data.agents.get(Integer.parseInt(name.substring(6))) : data.carriers.get(name);
            if (owner == null) {
                return null;
            }
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(),
                    Color.decode(owner.getString("Colour")).getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StubServer.Response(200, png.toByteArray()).header("Content-Type", "image/png");
        });
    }

    /** Cities and airports whose code or name (in either language) holds the text; a city brings its airports. */
    static JSONArray suggest(Data data, String text, boolean ja) throws Exception {
        String typed = text.trim().toLowerCase();
        JSONArray places = new JSONArray();
        if (typed.isEmpty()) {
            return places;
        }
        for (JSONObject city : data.cities.values()) {
            boolean cityMatches = matches(city, typed);
            List<JSONObject> airports = new ArrayList<>();
            for (JSONObject airport : data.airports.values()) {
                if (airport.getString("City").equals(city.getString("Code")) && (cityMatches || matches(airport, typed))) {
                    airports.add(airport);
                }
            }
            if (cityMatches || !airports.isEmpty()) {
                places.put(suggestion(city, city, ja));
                for (JSONObject airport : airports) {
                    places.put(suggestion(airport, city, ja));
                }
            }
        }
        return places;
    }

    private static boolean matches(JSONObject place, String typed) throws Exception {
        return place.getString("Code").toLowerCase().contains(typed) || place.getString("Name").toLowerCase().contains(typed)
                || place.getString("NameJa").contains(typed);
    }

    private static JSONObject suggestion(JSONObject place, JSONObject city, boolean ja) throws Exception {
        return new JSONObject().put("PlaceId", place.getString("Code") + "-sky").put("PlaceName", place.getString(ja ? "NameJa" : "Name"))
                .put("CountryId", city.getString("Country") + "-sky").put("RegionId", "").put("CityId", city.getString("Code") + "-sky");
    }

    /** A new session for the form's query, or 400 with the API's validation errors. */
    private static StubServer.Response create(Data data, Map<String, String> form) throws Exception {
        List<String> errors = new ArrayList<>();
        List<JSONObject> origins = data.resolve(form.get("originplace"));
        List<JSONObject> destinations = data.resolve(form.get("destinationplace"));
        LocalDate outbound = date(form.get("outbounddate"));
        String inboundText = form.getOrDefault("inbounddate", "");
        LocalDate inbound = date(inboundText);
        if (origins.isEmpty()) {
            errors.add("OriginPlace:Incorrect value");
        }
        if (destinations.isEmpty()) {
            errors.add("DestinationPlace:Incorrect value");
        }
        if (!origins.isEmpty() && origins.get(0).getString("City").equals(destinations.isEmpty() ? "" : destinations.get(0).getString("City"))) {
            errors.add("DestinationPlace:Destination cannot be the same as the origin");
        }
        if (outbound == null || outbound.isBefore(LocalDate.now())) {
            errors.add("OutboundDate:Date in the past or incorrect");
        }
        if (!inboundText.isEmpty() && (inbound == null || outbound != null && inbound.isBefore(outbound))) {
            errors.add("InboundDate:Date before the outbound date or incorrect");
        }
        if (!data.currencies.containsKey(form.getOrDefault("currency", "")) || !CABINS.containsKey(form.getOrDefault("cabinclass", "Economy"))) {
            errors.add("Currency or CabinClass:Incorrect value");
        }
        if (!errors.isEmpty()) {
            JSONArray list = new JSONArray();
            for (String error : errors) {
                String[] split = error.split(":", 2);
                list.put(new JSONObject().put("ParameterName", split[0]).put("Message", split[1]));
            }
            return new StubServer.Response(400, new JSONObject().put("ValidationErrors", list).toString());
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        synchronized (Flights.class) {
            sessions.put(key, new HashMap<>(form));
        }
        return new StubServer.Response(201, "").header("Location", PRICING + "/" + key);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The data files, read afresh for each request. */
    static class Data {
        final Map<String, JSONObject> cities = new LinkedHashMap<>();
        final Map<String, JSONObject> airports = new LinkedHashMap<>();
        final Map<String, JSONObject> carriers = new LinkedHashMap<>();
        final Map<Integer, JSONObject> agents = new LinkedHashMap<>();
        final Map<String, JSONObject> currencies = new LinkedHashMap<>();
        final List<String[]> timetable = new ArrayList<>();
        final String url;

        Data(StubServer server) throws Exception {
            url = server.url();
            JSONObject places = new JSONObject(server.read("flights/places.json"));
            index(places.getJSONArray("Cities"), "Code", cities);
            index(places.getJSONArray("Airports"), "Code", airports);
            index(new JSONArray(server.read("flights/carriers.json")), "Code", carriers);
            index(new JSONArray(server.read("flights/currencies.json")), "Code", currencies);
            JSONArray agentList = new JSONArray(server.read("flights/agents.json"));
            for (int i = 0; i < agentList.length(); i++) {
                agents.put(agentList.getJSONObject(i).getInt("Id"), agentList.getJSONObject(i));
            }
            for (String line : server.read("flights/timetable.csv").split("\n")) {
                if (!line.isBlank() && !line.startsWith("carrier")) {
                    timetable.add(line.trim().split(","));
                }
            }
        }

        private static void index(JSONArray list, String key, Map<String, JSONObject> into) throws Exception {
            for (int i = 0; i < list.length(); i++) {
                into.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
            }
        }

        /** The airports a place id ("NRT-sky", or a city's "TYOA-sky") stands for. */
        List<JSONObject> resolve(String placeId) throws Exception {
            String code = placeId == null ? "" : placeId.replace("-sky", "");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject airport : airports.values()) {
                if (airport.getString("Code").equals(code) || airport.getString("City").equals(code)) {
                    found.add(airport);
                }
            }
            return found;
        }
    }

    /** One timetable flight on a date: departure and arrival in local times. */
    static class Flight {
        final String[] row;
        final LocalDateTime departure;
        final LocalDateTime arrival;
        final int utcShift;

        Flight(Data data, String[] row, LocalDateTime departure) throws Exception {
            this.row = row;
            this.departure = departure;
            this.utcShift = data.airports.get(row[3]).getInt("Utc") - data.airports.get(row[2]).getInt("Utc");
            this.arrival = departure.plusMinutes(Integer.parseInt(row[5]) + 60L * utcShift);
        }

        String code() {
            return row[0] + row[1];
        }
    }

    /** A leg: its flights, one after another. */
    static class Leg {
        final List<Flight> flights;
        final String id;
        final String direction;

        Leg(List<Flight> flights, String direction) {
            this.flights = flights;
            this.direction = direction;
            StringBuilder id = new StringBuilder(flights.get(0).departure.toLocalDate().toString().replace("-", ""));
            for (Flight flight : flights) {
                id.append('-').append(flight.code());
            }
            this.id = id.toString();
        }

        Flight first() {
            return flights.get(0);
        }

        Flight last() {
            return flights.get(flights.size() - 1);
        }

        int minutes() {
            int utcShift = 0;
            for (Flight flight : flights) {
                utcShift += flight.utcShift;
            }
            return (int) Duration.between(first().departure, last().arrival).toMinutes() - 60 * utcShift;
        }
    }

    /** An itinerary: an outbound leg and, for a return trip, an inbound one. */
    static class Itinerary {
        final Leg outbound;
        final Leg inbound;
        final Map<Integer, Double> prices = new LinkedHashMap<>();

        Itinerary(Leg outbound, Leg inbound) {
            this.outbound = outbound;
            this.inbound = inbound;
        }

        List<Flight> flights() {
            List<Flight> flights = new ArrayList<>(outbound.flights);
            if (inbound != null) {
                flights.addAll(inbound.flights);
            }
            return flights;
        }

        double cheapest() {
            return prices.values().stream().min(Double::compare).orElse(Double.MAX_VALUE);
        }
    }

    /** A session's query worked out against the timetable. */
    static class Search {
        final Data data;
        final Map<String, String> query;
        final JSONObject currency;
        final List<Itinerary> itineraries = new ArrayList<>();

        Search(Data data, Map<String, String> query) throws Exception {
            this.data = data;
            this.query = query;
            this.currency = data.currencies.get(query.get("currency"));
            List<Leg> outbound = legs(query.get("originplace"), query.get("destinationplace"), query.get("outbounddate"), "Outbound");
            String inboundDate = query.getOrDefault("inbounddate", "");
            List<Leg> inbound = inboundDate.isEmpty() ? null : legs(query.get("destinationplace"), query.get("originplace"), inboundDate, "Inbound");
            for (Leg out : outbound) {
                for (Leg in : inbound == null ? Arrays.asList((Leg) null) : inbound) {
                    Itinerary itinerary = new Itinerary(out, in);
                    for (JSONObject agent : data.agents.values()) {
                        if (sells(agent, itinerary)) {
                            itinerary.prices.put(agent.getInt("Id"), price(agent, itinerary));
                        }
                    }
                    if (!itinerary.prices.isEmpty()) {
                        itineraries.add(itinerary);
                    }
                }
            }
        }

        /** The direct flights on the date, and pairs changing at a third airport within 60 to 720 minutes. */
        private List<Leg> legs(String from, String to, String day, String direction) throws Exception {
            List<JSONObject> origins = data.resolve(from);
            List<JSONObject> destinations = data.resolve(to);
            LocalDate date = LocalDate.parse(day);
            List<Leg> legs = new ArrayList<>();
            for (String[] first : data.timetable) {
                if (!isIn(first[2], origins)) {
                    continue;
                }
                Flight start = new Flight(data, first, date.atTime(LocalTime.parse(first[4])));
                if (isIn(first[3], destinations)) {
                    legs.add(new Leg(List.of(start), direction));
                    continue;
                }
                for (String[] second : data.timetable) {
                    if (second[2].equals(first[3]) && isIn(second[3], destinations)) {
                        LocalDateTime departs = start.arrival.toLocalDate().atTime(LocalTime.parse(second[4]));
                        if (departs.isBefore(start.arrival.plusMinutes(60))) {
                            departs = departs.plusDays(1);
                        }
                        if (!departs.isAfter(start.arrival.plusMinutes(720))) {
                            legs.add(new Leg(List.of(start, new Flight(data, second, departs)), direction));
                        }
                    }
                }
            }
            return legs;
        }

        private static boolean isIn(String code, List<JSONObject> airports) throws Exception {
            for (JSONObject airport : airports) {
                if (airport.getString("Code").equals(code)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean sells(JSONObject agent, Itinerary itinerary) throws Exception {
            String sells = agent.getJSONArray("Sells").toString();
            for (Flight flight : itinerary.flights()) {
                if (!sells.contains("\"*\"") && !sells.contains("\"" + flight.row[0] + "\"")) {
                    return false;
                }
            }
            return true;
        }

        /** The fares of the flights for the passengers (a child pays 3/4, an infant 1/10) and cabin, with the agent's markup, in the currency. */
        private double price(JSONObject agent, Itinerary itinerary) throws Exception {
            double fares = 0;
            for (Flight flight : itinerary.flights()) {
                fares += Double.parseDouble(flight.row[6]);
            }
            double passengers = number("adults", 1) + 0.75 * number("children", 0) + 0.1 * number("infants", 0);
            double price = fares * passengers * Double.parseDouble(CABINS.get(query.getOrDefault("cabinclass", "Economy")))
                    * agent.getDouble("Markup") * currency.getDouble("PerYen");
            double unit = Math.pow(10, currency.getInt("DecimalDigits"));
            return Math.round(price * unit) / unit;
        }

        private int number(String name, int otherwise) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return otherwise;
            }
        }

        /** The order sorttype asks for: price, duration, or a leg's departure or arrival time. */
        private Comparator<Itinerary> comparator(String sortType) {
            switch (sortType.toLowerCase()) {
                case "duration":
                    return Comparator.comparingInt(i -> i.outbound.minutes() + (i.inbound == null ? 0 : i.inbound.minutes()));
                case "outbounddeparttime":
                    return Comparator.comparing(i -> i.outbound.first().departure);
                case "outboundarrivetime":
                    return Comparator.comparing(i -> i.outbound.last().arrival);
                case "inbounddeparttime":
                    return Comparator.comparing(i -> i.inbound == null ? LocalDateTime.MIN : i.inbound.first().departure);
                case "inboundarrivetime":
                    return Comparator.comparing(i -> i.inbound == null ? LocalDateTime.MIN : i.inbound.last().arrival);
                default:
                    return Comparator.comparingDouble(Itinerary::cheapest);
            }
        }

        /** One poll's answer: the itineraries priced so far (every agent's when complete, else the airlines'), sorted. */
        JSONObject answer(String key, boolean complete, String sortType, boolean directOnly) throws Exception {
            List<Itinerary> shown = new ArrayList<>();
            for (Itinerary itinerary : itineraries) {
                for (Integer agent : new ArrayList<>(itinerary.prices.keySet())) {
                    if (!complete && !isAirline(data.agents.get(agent))) {
                        itinerary.prices.remove(agent);
                    }
                }
                boolean direct = itinerary.outbound.flights.size() == 1 && (itinerary.inbound == null || itinerary.inbound.flights.size() == 1);
                if (!itinerary.prices.isEmpty() && (direct || !directOnly)) {
                    shown.add(itinerary);
                }
            }
            shown.sort(comparator(sortType).thenComparingDouble(Itinerary::cheapest));
            JSONArray list = new JSONArray();
            Map<String, Leg> legs = new LinkedHashMap<>();
            List<Flight> flights = new ArrayList<>();
            for (Itinerary itinerary : shown) {
                String body = "OutboundLegId=" + itinerary.outbound.id;
                JSONObject entry = new JSONObject().put("OutboundLegId", itinerary.outbound.id);
                if (itinerary.inbound != null) {
                    body += "&InboundLegId=" + itinerary.inbound.id;
                    entry.put("InboundLegId", itinerary.inbound.id);
                }
                for (Leg leg : new Leg[] {itinerary.outbound, itinerary.inbound}) {
                    if (leg != null && legs.put(leg.id, leg) == null) {
                        flights.addAll(leg.flights);
                    }
                }
                JSONArray options = new JSONArray();
                for (Map.Entry<Integer, Double> price : cheapestFirst(itinerary.prices)) {
                    options.put(new JSONObject().put("Agents", new JSONArray().put(price.getKey())).put("QuoteAgeInMinutes", 0)
                            .put("Price", price.getValue()).put("DeeplinkUrl", deeplink(data.agents.get(price.getKey()), itinerary, price.getValue())));
                }
                list.put(entry.put("PricingOptions", options).put("BookingDetailsLink", new JSONObject()
                        .put("Uri", PRICING + "/" + key + "/booking").put("Body", body).put("Method", "PUT")));
            }
            JSONArray legList = new JSONArray();
            for (Leg leg : legs.values()) {
                JSONArray stops = new JSONArray();
                JSONArray carriers = new JSONArray();
                JSONArray numbers = new JSONArray();
                List<Integer> carrierIds = new ArrayList<>();
                for (Flight flight : leg.flights) {
                    if (flight != leg.first()) {
                        stops.put(data.airports.get(flight.row[2]).getInt("Id"));
                    }
                    int carrier = data.carriers.get(flight.row[0]).getInt("Id");
                    if (!carrierIds.contains(carrier)) {
                        carrierIds.add(carrier);
                        carriers.put(carrier);
                    }
                    numbers.put(new JSONObject().put("FlightNumber", flight.row[1]).put("CarrierId", carrier));
                }
                legList.put(new JSONObject().put("Id", leg.id).put("OriginStation", station(leg.first().row[2]))
                        .put("DestinationStation", station(leg.last().row[3]))
                        .put("Departure", leg.first().departure + ":00").put("Arrival", leg.last().arrival + ":00")
                        .put("Duration", leg.minutes()).put("JourneyMode", "Flight").put("Stops", stops).put("Carriers", carriers)
                        .put("OperatingCarriers", carriers).put("Directionality", leg.direction).put("FlightNumbers", numbers));
            }
            JSONArray agents = new JSONArray();
            for (JSONObject agent : data.agents.values()) {
                if (sellsAny(agent)) {
                    agents.put(agent(agent, complete || isAirline(agent)));
                }
            }
            return new JSONObject().put("SessionKey", key).put("Query", query())
                    .put("Status", complete ? "UpdatesComplete" : "UpdatesPending").put("Itineraries", list).put("Legs", legList)
                    .put("Carriers", carriers(flights)).put("Agents", agents).put("Places", places(flights))
                    .put("Currencies", new JSONArray().put(currency()));
        }

        /** The booking details of the legs "outbound;inbound" (inbound empty one way): segments and each agent's price and link. */
        JSONObject booking(String legIds) throws Exception {
            for (Itinerary itinerary : itineraries) {
                String ids = itinerary.outbound.id + ";" + (itinerary.inbound == null ? "" : itinerary.inbound.id);
                if (!ids.equals(legIds)) {
                    continue;
                }
                JSONArray segments = new JSONArray();
                JSONArray segmentIds = new JSONArray();
                for (Leg leg : new Leg[] {itinerary.outbound, itinerary.inbound}) {
                    for (Flight flight : leg == null ? new ArrayList<Flight>() : leg.flights) {
                        int carrier = data.carriers.get(flight.row[0]).getInt("Id");
                        segmentIds.put(segments.length() + 1);
                        segments.put(new JSONObject().put("Id", segments.length() + 1).put("OriginStation", station(flight.row[2]))
                                .put("DestinationStation", station(flight.row[3])).put("DepartureDateTime", flight.departure + ":00")
                                .put("ArrivalDateTime", flight.arrival + ":00").put("Carrier", carrier).put("OperatingCarrier", carrier)
                                .put("Duration", Integer.parseInt(flight.row[5])).put("FlightNumber", flight.row[1])
                                .put("JourneyMode", "Flight").put("Directionality", leg.direction));
                    }
                }
                JSONArray options = new JSONArray();
                for (Map.Entry<Integer, Double> price : cheapestFirst(itinerary.prices)) {
                    options.put(new JSONObject().put("BookingItems", new JSONArray().put(new JSONObject().put("AgentID", price.getKey())
                            .put("Status", "Current").put("Price", price.getValue())
                            .put("Deeplink", deeplink(data.agents.get(price.getKey()), itinerary, price.getValue()))
                            .put("SegmentIds", segmentIds))));
                }
                return new JSONObject().put("Segments", segments).put("BookingOptions", options)
                        .put("Places", places(itinerary.flights())).put("Carriers", carriers(itinerary.flights())).put("Query", query());
            }
            return null;
        }

        private static boolean isAirline(JSONObject agent) throws Exception {
            return agent.getString("Type").equals("Airline");
        }

        private boolean sellsAny(JSONObject agent) throws Exception {
            for (Itinerary itinerary : itineraries) {
                if (sells(agent, itinerary)) {
                    return true;
                }
            }
            return false;
        }

        private int station(String code) throws Exception {
            return data.airports.get(code).getInt("Id");
        }

        private static List<Map.Entry<Integer, Double>> cheapestFirst(Map<Integer, Double> prices) {
            List<Map.Entry<Integer, Double>> list = new ArrayList<>(prices.entrySet());
            list.sort(Map.Entry.comparingByValue());
            return list;
        }

        /** The agent's booking page for the flights, passengers, cabin and price. */
        private String deeplink(JSONObject agent, Itinerary itinerary, double price) throws Exception {
            StringBuilder flights = new StringBuilder();
            for (Flight flight : itinerary.flights()) {
                flights.append(flights.length() == 0 ? "" : ",").append(flight.code()).append('@').append(flight.departure.toLocalDate());
            }
            return agent.getString("Site") + "?flights=" + flights + "&adults=" + number("adults", 1) + "&children=" + number("children", 0)
                    + "&infants=" + number("infants", 0) + "&cabin=" + query.getOrDefault("cabinclass", "Economy")
                    + "&price=" + price + "&currency=" + currency.getString("Code");
        }

        private JSONObject agent(JSONObject agent, boolean answered) throws Exception {
            JSONObject answer = new JSONObject().put("Id", agent.getInt("Id")).put("Name", agent.getString("Name"))
                    .put("ImageUrl", data.url + "/images/flights/agent-" + agent.getInt("Id") + ".png")
                    .put("Status", answered ? "UpdatesComplete" : "UpdatesPending")
                    .put("OptimisedForMobile", agent.getBoolean("OptimisedForMobile")).put("Type", agent.getString("Type"));
            return agent.has("BookingNumber") ? answer.put("BookingNumber", agent.getString("BookingNumber")) : answer;
        }

        private JSONArray carriers(List<Flight> flights) throws Exception {
            Map<String, JSONObject> carriers = new LinkedHashMap<>();
            for (Flight flight : flights) {
                JSONObject carrier = data.carriers.get(flight.row[0]);
                carriers.put(flight.row[0], new JSONObject().put("Id", carrier.getInt("Id")).put("Code", carrier.getString("Code"))
                        .put("Name", carrier.getString("Name")).put("ImageUrl", data.url + "/images/flights/" + carrier.getString("Code") + ".png")
                        .put("DisplayCode", carrier.getString("Code")));
            }
            return new JSONArray(carriers.values());
        }

        /** The airports the flights touch, under their cities, and those cities; names in the query's language. */
        private JSONArray places(List<Flight> flights) throws Exception {
            boolean ja = query.getOrDefault("locale", "").startsWith("ja");
            Map<String, JSONObject> places = new LinkedHashMap<>();
            for (Flight flight : flights) {
                for (String code : new String[] {flight.row[2], flight.row[3]}) {
                    JSONObject airport = data.airports.get(code);
                    JSONObject city = data.cities.get(airport.getString("City"));
                    places.put(code, new JSONObject().put("Id", airport.getInt("Id")).put("ParentId", city.getInt("Id"))
                            .put("Code", code).put("Type", "Airport").put("Name", airport.getString(ja ? "NameJa" : "Name")));
                    places.put(city.getString("Code"), new JSONObject().put("Id", city.getInt("Id")).put("Code", city.getString("Code"))
                            .put("Type", "City").put("Name", city.getString(ja ? "NameJa" : "Name")));
                }
            }
            return new JSONArray(places.values());
        }

        private JSONObject currency() throws Exception {
            JSONObject answer = new JSONObject();
            for (String name : new String[] {"Code", "Symbol", "ThousandsSeparator", "DecimalSeparator", "SymbolOnLeft",
                    "SpaceBetweenAmountAndSymbol", "RoundingCoefficient", "DecimalDigits"}) {
                answer.put(name, currency.get(name));
            }
            return answer;
        }

        private JSONObject query() throws Exception {
            JSONObject answer = new JSONObject().put("Country", query.getOrDefault("country", "")).put("Currency", currency.getString("Code"))
                    .put("Locale", query.getOrDefault("locale", "")).put("Adults", number("adults", 1))
                    .put("Children", number("children", 0)).put("Infants", number("infants", 0))
                    .put("OriginPlace", query.get("originplace")).put("DestinationPlace", query.get("destinationplace"))
                    .put("OutboundDate", query.get("outbounddate")).put("LocationSchema", "Default")
                    .put("CabinClass", query.getOrDefault("cabinclass", "Economy")).put("GroupPricing", false);
            return query.getOrDefault("inbounddate", "").isEmpty() ? answer : answer.put("InboundDate", query.get("inbounddate"));
        }
    }
}

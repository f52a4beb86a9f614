/*
 * Stub server: a small stand-in for the servers the app calls (its own API, the travel search API,
 * the weather API and the geofence log API). One JDK HttpServer on 127.0.0.1 and a free port; start()
 * points the app at it through the "traveldoor.server" system property. Each area's handlers answer
 * from the request and from the plain data files under stubs/server/data, and keep what they are sent.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String PROPERTY = "traveldoor.server";

    private static StubServer running;

    private final HttpServer http;
    public final File data;

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Starts the server once per class loader and points the app's URL roots at it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(new File(System.getProperty("traveldoor.stubdata", "stubs/server/data")));
        }
        System.setProperty(PROPERTY, running.url());
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private StubServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        Cities.register(this);
        Devices.register(this);
        Coupons.register(this);
        Stores.register(this);
        Weather.register(this);
        Hotels.register(this);
        CarHire.register(this);
        Flights.register(this);
        Locations.register(this);
        Maps.register(this);
        Info.register(this);
        Accounts.register(this);
        Points.register(this);
        Reviews.register(this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    public void handle(String path, Handler handler) {
        http.createContext(path, exchange -> {
            Response response;
            try {
                response = handler.handle(new Request(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response(500, e.toString());
            }
            if (response == null) {
                response = new Response(404, "not found");
            }
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        });
    }

    public static class Response {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public Response(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response ok(String body) {
            return new Response(200, body);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A request's method, path and parameters from the query, a url-encoded form or a multipart body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseQuery(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null ? otherwise : value;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                int n = head.indexOf("name=\"");
                if (n < 0) {
                    continue;
                }
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }
}

/*
 * Stand-in for the weather server's 5-day / 3-hour forecast (GET /data/2.5/forecast), which can't
 * be had here. A small local HTTP server on a loopback port that answers by name (q=City,CC) or by
 * lat/lon (the nearest city) in the server's JSON form, for the cities and temperatures the run
 * gives it. routeHttps sends the app's https requests, which name the real host, to it.
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    private static final long STEP_SECONDS = 3 * 60 * 60;
    private static final int STEPS = 40;

    /** A city and the temperatures and weather ids of its steps, repeated over the 40 steps. */
    public static class City {
        final int id;
        final String name;
        final String country;
        final double lat;
        final double lon;
        final double[] temps;
        final int[] weatherIds;

        public City(int id, String name, String country, double lat, double lon, double[] temps, int[] weatherIds) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.temps = temps;
            this.weatherIds = weatherIds;
        }
    }

    private final HttpServer server;
    private final String apiKey;
    private final List<City> cities;

    public WeatherServer(String apiKey, List<City> cities) throws IOException {
        this.apiKey = apiKey;
        this.cities = cities;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/forecast", this::handle);
        server.start();
        routeHttps(server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Reads cities from a tab-separated file: id, name, country, lat, lon, the temperatures and the
     * weather ids (both comma-separated).
     */
    public static List<City> readCities(Path file) throws IOException {
        List<City> result = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            String[] t = f[5].split(",");
            String[] w = f[6].split(",");
            double[] temps = new double[t.length];
            int[] ids = new int[w.length];
            for (int i = 0; i < t.length; i++) {
                temps[i] = Double.parseDouble(t[i]);
            }
            for (int i = 0; i < w.length; i++) {
                ids[i] = Integer.parseInt(w[i]);
            }
            result.add(new City(Integer.parseInt(f[0]), f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]), temps, ids));
        }
        return result;
    }

    /**
     * Sends every https request of this JVM to the stand-in listening on port. The factory can be
     * set once per JVM, so it reads the port of the latest stand-in at each request.
     */
    private static synchronized void routeHttps(int port) {
        boolean routed = System.getProperty("weatherserver.port") != null;
        System.setProperty("weatherserver.port", Integer.toString(port));
        if (routed) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http://127.0.0.1:" + System.getProperty("weatherserver.port") + u.getFile()).openConnection();
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try {
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
                send(exchange, 401, new JSONObject().put("cod", 401).put("message", "Invalid API key."));
                return;
            }
            // Query parameters other than q, lat and lon, such as units and lang, are ignored.
            City city = query.containsKey("q") ? byName(query.get("q")) : nearest(query.get("lat"), query.get("lon"));
            if (city == null) {
                send(exchange, 404, new JSONObject().put("cod", "404").put("message", "city not found"));
                return;
            }
            send(exchange, 200, forecast(city));
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private City byName(String q) {
        // q is "City,CC"; the country code may be empty.
        int comma = q.lastIndexOf(',');
        // The country code after the comma is dropped, and the first listed city with a matching
        // name wins. The real service uses the code to choose among same-named cities.
        String name = (comma < 0 ? q : q.substring(0, comma)).trim();
        for (City city : cities) {
            if (city.name.equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }

    private City nearest(String lat, String lon) {
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lon);
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : cities) {
            double dLat = city.lat - la;
            double dLon = (city.lon - lo) * Math.cos(Math.toRadians((city.lat + la) / 2));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    private JSONObject forecast(City city) throws JSONException {
        long slot = System.currentTimeMillis() / 1000 / STEP_SECONDS * STEP_SECONDS;
        JSONArray list = new JSONArray();
        for (int i = 0; i < STEPS; i++) {
            // Temperatures are sent exactly as given whatever units the request asks for. The real
            // service answers in kelvin unless units is metric or imperial.
            double temp = city.temps[i % city.temps.length];
            int weatherId = city.weatherIds[i % city.weatherIds.length];
            // Pressure, humidity and the other fields are fixed here, while the real service
            // reports measured values for each step.
            JSONObject main = new JSONObject()
                    .put("temp", temp).put("temp_min", temp).put("temp_max", temp)
                    .put("pressure", 1013).put("sea_level", 1013).put("grnd_level", 1005)
                    .put("humidity", 80).put("temp_kf", 0);
            // The condition name and description are made from the id, and the icon is always 01d.
            // The real service names the condition, such as Clear or Rain, and picks the icon by
            // condition and by day or night.
            JSONObject weather = new JSONObject()
                    .put("id", weatherId).put("main", "Weather " + weatherId)
                    .put("description", "weather " + weatherId).put("icon", "01d");
            list.put(new JSONObject()
                    .put("dt", slot + i * STEP_SECONDS)
                    .put("main", main)
                    .put("weather", new JSONArray().put(weather))
                    .put("clouds", new JSONObject().put("all", 0))
                    // A wind that turns 45° and changes speed with each step.
                    .put("wind", new JSONObject().put("speed", 1.5 + i % 4).put("deg", i * 45 % 360)));
        }
        return new JSONObject()
                .put("cod", "200")
                .put("cnt", STEPS)
                .put("list", list)
                .put("city", new JSONObject().put("id", city.id).put("name", city.name).put("country", city.country)
                        .put("coord", new JSONObject().put("lat", city.lat).put("lon", city.lon)));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

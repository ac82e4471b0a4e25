// Stand-in for the OpenWeatherMap current-weather service: a local HTTP server answering
// GET <endpoint>/weather?lat=&lon=&units=metric&appid= (temperatures in Celsius) from a CSV of readings (place,lat,lon,temp_c).
// The reading nearest the asked point by great-circle distance is returned.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves current weather on a loopback port: start reads the CSV after its header row and routes
 * the weather path to handle, which checks appid, parses lat and lon, and answers with the nearest
 * reading.
 */
public class WeatherServer {
    private static final String BASE_PATH = "/data/2.5";

    private record Reading(String place, double lat, double lon, double tempC) {
    }

    private final HttpServer server;
    private final List<Reading> readings;

    private WeatherServer(HttpServer server, List<Reading> readings) {
        this.server = server;
        this.readings = readings;
    }

    public static WeatherServer start(Path readingsFile, int port) throws IOException {
        List<Reading> readings = new ArrayList<>();
        List<String> lines = Files.readAllLines(readingsFile, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] f = line.split(",");
            readings.add(new Reading(f[0].trim(), Double.parseDouble(f[1].trim()),
                    Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim())));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        WeatherServer weather = new WeatherServer(http, readings);
        http.createContext(BASE_PATH + "/weather", weather::handle);
        http.start();
        return weather;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Any non-empty appid is accepted, unlike OpenWeatherMap, which rejects unknown keys with
        // 401.
        String appid = query.get("appid");
        if (appid == null || appid.isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        Reading nearest = nearest(lat, lon);
        // Only name and main.temp are sent, and always in Celsius because units is never read; the
        // real reply has many more fields.
        send(exchange, 200, "{\"name\":\"" + nearest.place() + "\",\"main\":{\"temp\":" + nearest.tempC() + "}}");
    }

    // Smallest haversine term means smallest great-circle distance.
    private Reading nearest(double lat, double lon) {
        Reading best = null;
        double bestHav = Double.MAX_VALUE;
        for (Reading r : readings) {
            double dLat = Math.toRadians(r.lat() - lat);
            double dLon = Math.toRadians(r.lon() - lon);
            double hav = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(r.lat()))
                    * Math.pow(Math.sin(dLon / 2), 2);
            if (hav < bestHav) {
                bestHav = hav;
                best = r;
            }
        }
        return best;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the converter's server (rates, nearby places, rate history, currency images),
 * serving on 127.0.0.1 from the data files beside it: rates.csv (units per US dollar, one row a
 * day), places.tsv and uploads/xe/. Every JSON body is zlib-deflated, as InflatedJsonRequest
 * expects; a request whose token does not match gets 403.
 * Usage, from the project's root: java stubs/server/StubServer.java PORT
 */
public class StubServer {
    static final String API_TOKEN = "fcc-7d1e4a";
    static final double NEAR_KM = 3;

    final Path dir;
    final List<String> days = new ArrayList<>();
    final List<Map<String, String>> rates = new ArrayList<>();
    final List<String[]> places = new ArrayList<>();

    StubServer(Path dir) throws IOException {
        this.dir = dir;
        List<String> lines = Files.readAllLines(dir.resolve("rates.csv"));
        String[] codes = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] v = line.split(",");
            days.add(v[0]);
            Map<String, String> day = new HashMap<>();
            for (int i = 1; i < v.length; i++) day.put(codes[i], v[i]);
            rates.add(day);
        }
        List<String> placeLines = Files.readAllLines(dir.resolve("places.tsv"));
        for (String line : placeLines.subList(1, placeLines.size())) places.add(line.split("\t"));
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Path.of("stubs/server"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + args[0]);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/xe/")) {
                Path file = dir.resolve("uploads/xe").resolve(Path.of(path).getFileName().toString());
                if (!Files.isRegularFile(file)) {
                    send(ex, 404, "image/png", new byte[0]);
                    return;
                }
                send(ex, 200, "image/png", Files.readAllBytes(file));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String json;
            switch (path.equals("/xe/api") ? q.getOrDefault("method", "") : "") {
                case "update":
                    json = signed(q, "version", "update") ? update(q) : null;
                    break;
                case "near":
                    json = signed(q, "location", "language") ? near(q.get("location")) : null;
                    break;
                case "history":
                    json = signed(q, "from", "to") ? history(q.get("from"), q.get("to")) : null;
                    break;
                default:
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
            }
            if (json == null) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/json", bytes.toByteArray());
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The token must be md5 of the API token and the two named parameters, in that order. */
    static boolean signed(Map<String, String> q, String first, String second) {
        return md5(API_TOKEN + q.get(first) + q.get(second)).equals(q.get("token"));
    }

    /** The counter of the newest data is the number of days held; an older client gets the newest rates. */
    String update(Map<String, String> q) {
        int counter = days.size();
        if (Integer.parseInt(q.get("update")) >= counter) return "{\"update\": 0}";
        Map<String, String> newest = rates.get(rates.size() - 1);
        Map<String, String> before = rates.get(Math.max(0, rates.size() - 2));
        StringBuilder x = new StringBuilder();
        for (String code : newest.keySet()) {
            if (x.length() > 0) x.append(", ");
            x.append(String.format("\"%s\": {\"rate\": %s, \"prev\": %s}", code, newest.get(code), before.get(code)));
        }
        return "{\"update\": " + counter + ", \"x\": {" + x + "}}";
    }

    /** The places within NEAR_KM of the location, nearest first. */
    String near(String location) {
        String[] ll = location.split(",");
        final double lat = Double.parseDouble(ll[0]);
        final double lng = Double.parseDouble(ll[1]);
        List<String[]> found = new ArrayList<>();
        for (String[] p : places) {
            if (km(lat, lng, p) <= NEAR_KM) found.add(p);
        }
        found.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
        StringBuilder results = new StringBuilder();
        for (String[] p : found) {
            if (results.length() > 0) results.append(", ");
            results.append(String.format("{\"name\": \"%s\", \"vicinity\": \"%s\", \"geometry\": {\"location\": {\"lat\": %s, \"lng\": %s}}}",
                    p[0], p[1], p[2], p[3]));
        }
        return "{\"results\": [" + results + "]}";
    }

    static double km(double lat, double lng, String[] place) {
        double dLat = Math.toRadians(Double.parseDouble(place[2]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(place[3]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(Double.parseDouble(place[2]))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One entry a day: how many units of "to" one unit of "from" buys. */
    String history(String from, String to) {
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < days.size(); i++) {
            double rate = Double.parseDouble(rates.get(i).get(to)) / Double.parseDouble(rates.get(i).get(from));
            if (results.length() > 0) results.append(", ");
            results.append(String.format(Locale.US, "{\"date\": \"%s\", \"rate\": %.6f}", days.get(i), rate));
        }
        return "{\"results\": [" + results + "]}";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

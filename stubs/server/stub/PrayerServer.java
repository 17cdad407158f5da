// Stand-in for the prayer-times server the app reads (ApiConfig.baseUrl) and for the places
// search of the qibla map (ApiConfig.placesUrl): a small HTTP server on this machine that answers
// from its own data file, stubs/server/yerler.json, and computes the times with the adhan library.
package stub;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

public class PrayerServer {
    private final JsonObject data;
    private final HttpServer server;
    /** Set to make every answer an HTTP 500, as a failing server gives. */
    public volatile boolean failing;

    /** Starts on a free port of 127.0.0.1 (port 0) or on the given one. */
    public PrayerServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/yerler.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonElement answer = failing ? null : answer(path, exchange.getRequestURI().getQuery());
        byte[] body = (answer == null ? "{\"hata\":\"bulunamadı\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(failing ? 500 : answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String[] path, String query) {
        switch (path[0]) {
            case "getkodlarveadlar":
                return path.length == 3 ? result("getKodlarveAdlarResult", names(path[1], path[2])) : null;
            case "getdiyanetvakit":
                return path.length == 4 ? result("GetDiyanetVakitResult", times(district(path[1], path[2], path[3]))) : null;
            case "gethava_mgm":
                return path.length == 3 ? result("GetHava_mgmResult", weather(path[1])) : null;
            case "getkonum":
                return path.length == 3 ? place(Double.parseDouble(path[1]), Double.parseDouble(path[2])) : null;
            case "nearbysearch":
                return query == null ? null : mosques(query);
            default:
                return null;
        }
    }

    private static JsonObject result(String name, JsonArray list) {
        if (list == null) return null;
        JsonObject root = new JsonObject();
        root.add(name, list);
        return root;
    }

    private static JsonObject find(JsonArray list, String code) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("kod").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray countries() {
        return data.getAsJsonArray("ulkeler");
    }

    /** The countries ("ulke"), the cities of a country ("sehir") or the districts of a city ("ilce"). */
    private JsonArray names(String level, String parent) {
        JsonArray list = null;
        if (level.equals("ulke")) {
            list = countries();
        } else if (level.equals("sehir")) {
            JsonObject country = find(countries(), parent);
            if (country != null) list = country.getAsJsonArray("sehirler");
        } else if (level.equals("ilce")) {
            for (JsonElement country : countries()) {
                JsonObject city = find(country.getAsJsonObject().getAsJsonArray("sehirler"), parent);
                if (city != null) list = city.getAsJsonArray("ilceler");
            }
        }
        if (list == null) return null;
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject entry = new JsonObject();
            entry.add("kod", e.getAsJsonObject().get("kod"));
            entry.add("ad", e.getAsJsonObject().get("ad"));
            out.add(entry);
        }
        return out;
    }

    private JsonObject district(String countryId, String cityId, String districtId) {
        JsonObject country = find(countries(), countryId);
        JsonObject city = country == null ? null : find(country.getAsJsonArray("sehirler"), cityId);
        return city == null ? null : find(city.getAsJsonArray("ilceler"), districtId);
    }

    /** 30 days of times for the district, from yesterday in its time zone. */
    private static JsonArray times(JsonObject district) {
        if (district == null) return null;
        ZoneId zone = ZoneId.of(district.get("saatDilimi").getAsString());
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        hour.setTimeZone(TimeZone.getTimeZone(zone));
        Coordinates where = new Coordinates(district.get("enlem").getAsDouble(), district.get("boylam").getAsDouble());
        JsonArray days = new JsonArray();
        LocalDate day = LocalDate.now(zone).minusDays(1);
        for (int i = 0; i < 30; i++, day = day.plusDays(1)) {
            PrayerTimes t = new PrayerTimes(where, new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()),
                    CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
            JsonObject entry = new JsonObject();
            entry.addProperty("tarih", day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            Date[] all = {t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha};
            String[] keys = {"imsak", "gunes", "ogle", "ikindi", "aksam", "yatsi"};
            for (int k = 0; k < keys.length; k++) entry.addProperty(keys[k], hour.format(all[k]));
            days.add(entry);
        }
        return days;
    }

    private JsonArray weather(String districtId) {
        JsonArray out = new JsonArray();
        for (JsonElement country : countries()) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("sehirler")) {
                JsonObject district = find(city.getAsJsonObject().getAsJsonArray("ilceler"), districtId);
                if (district != null && district.has("hava")) {
                    JsonObject entry = district.getAsJsonObject("hava").deepCopy();
                    for (String key : new String[]{"ikon", "mgmresim", "tahminresim"}) {
                        String value = entry.get(key).getAsString();
                        if (!value.isEmpty()) entry.addProperty(key, url() + value);
                    }
                    out.add(entry);
                }
            }
        }
        return out;
    }

    /** The district nearest to the point, with its country and city. */
    private JsonObject place(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement country : countries()) {
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("sehirler")) {
                for (JsonElement e : city.getAsJsonObject().getAsJsonArray("ilceler")) {
                    JsonObject district = e.getAsJsonObject();
                    double d = metres(lat, lng, district.get("enlem").getAsDouble(), district.get("boylam").getAsDouble());
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = new JsonObject();
                        best.add("ulkekod", country.getAsJsonObject().get("kod"));
                        best.add("sehirkod", city.getAsJsonObject().get("kod"));
                        best.add("ilcekod", district.get("kod"));
                        best.add("ulke", country.getAsJsonObject().get("ad"));
                        best.add("sehir", city.getAsJsonObject().get("ad"));
                        best.add("ilce", district.get("ad"));
                    }
                }
            }
        }
        JsonObject root = new JsonObject();
        root.add("GetKonumResult", best);
        return root;
    }

    /** The mosques of the data file within the radius of location=lat,lng&radius=metres. */
    private JsonObject mosques(String query) {
        // Unlike the Places API nearby search, which answers with a status field, pages its
        // results twenty at a time and filters by the type or keyword asked for, this stub reads
        // only location and radius from the query and gives no status or page token. It returns
        // every mosque of its data file within the radius in one answer, and its reference is only
        // a hex hash of the mosque's name.
        double lat = 0, lng = 0, radius = 0;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("location")) {
                lat = Double.parseDouble(kv[1].split(",")[0]);
                lng = Double.parseDouble(kv[1].split(",")[1]);
            } else if (kv[0].equals("radius")) {
                radius = Double.parseDouble(kv[1]);
            }
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("camiler")) {
            JsonObject mosque = e.getAsJsonObject();
            double mLat = mosque.get("enlem").getAsDouble(), mLng = mosque.get("boylam").getAsDouble();
            if (metres(lat, lng, mLat, mLng) <= radius) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", mLat);
                location.addProperty("lng", mLng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject place = new JsonObject();
                place.add("name", mosque.get("ad"));
                place.add("vicinity", mosque.get("yakini"));
                place.add("geometry", geometry);
                place.addProperty("reference", Integer.toHexString(mosque.get("ad").getAsString().hashCode()));
                results.add(place);
            }
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

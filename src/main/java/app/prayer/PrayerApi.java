/*
 * Fetches location and prayer-time data as text over HTTP from paths under ApiConfig.baseUrl.
 * fetchUrl and fetchSafely return the response body, or an empty string when the request fails.
 * loadNamesAndCodes parses a list of entries into the static codes and names arrays and returns a
 * status string. sendLocation takes the place in AppState.locationInfo, fetches its times with
 * fetchSafely and saves both place and times through PrefStore. PrayerDatabase2 uses
 * formatPreviousDay to date the extra row it stores before the first day.
 */
package app.prayer;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;

import config.ApiConfig;
import prayer.AppState;
import prayer.PrefStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayerApi {

    /**
     * codes and names are parallel arrays, so index i of each comes from the same list entry.
     * loadNamesAndCodes sets both to null before it fetches, and they stay null if the response
     * cannot be parsed as an object with the expected array.
     */
    public static String[] codes;
    public static String[] names;

    /**
     * Joins the lines without separators, so line breaks in the body are dropped, and closes the
     * stream once the end is reached.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Throws IOException on any connection or read failure; fetchSafely turns that into an empty
     * string.
     */
    private String httpGet(String url) throws IOException {
        InputStream in = null;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Both timeouts are in milliseconds, 50 s for reading and 55 s for connecting.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(55000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            String result = readStream(in);
            return result;
        } finally {
            // Closes the stream even when readStream throws before reaching its own close.
            if (in != null) in.close();
        }
    }

    public String fetchUrl(String url) {
        // Allows all operations under StrictMode on the calling thread, so the blocking network
        // call below is not flagged there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            InputStream in = conn.getInputStream();
            // A fixed marker string is returned in place of a body only when getInputStream yields
            // null.
            String result = "Calismadi!";
            if (in != null) {
                result = readStream(in);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    public String fetchSafely(String url) {
        try {
            return httpGet(url);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Calendar.add rolls the month and year as needed, so the first day of a month gives the last
     * day of the month before, in the same dd.MM.yyyy form.
     */
    public String formatPreviousDay(Date date) {
        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);
        return sdf.format(c.getTime());
    }

    public String loadNamesAndCodes(String ulkekod, String sehirkod) {
        names = null;
        codes = null;
        // The request path is "getkodlarveadlar/" followed by the two codes, joined with "/".
        String response = fetchUrl(ApiConfig.baseUrl + "getkodlarveadlar/" + ulkekod + "/" + sehirkod);
        String status = "TAMAM";
        try {
            // An empty response from a failed fetch is not valid JSON, so it ends in the catch
            // with status "HATA".
            JSONObject root = new JSONObject(response);
            JSONArray list = root.getJSONArray("getKodlarveAdlarResult");
            codes = new String[list.length()];
            names = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                codes[i] = entry.getString("kod");
                names[i] = entry.getString("ad");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If an entry deep in the list is malformed, the arrays are left allocated, with only
            // the earlier entries filled.
            status = "HATA";
        }
        return status;
    }

    /**
     * Makes the place found for the GPS fix (AppState.locationInfo) the saved place: it becomes the
     * quick location and the weather district, and its times are fetched and stored, as a place
     * picked from the list is.
     */
    public void sendLocation(Context ctx) {
        String[] place = AppState.locationInfo;
        // Nothing is stored when no place has been found.
        if (place == null) return;
        PrefStore store = new PrefStore();
        // place[2] is both the district name and the last path segment of the request below.
        store.setDistrict(ctx, place[2]);
        // fetchSafely returns an empty string on failure, and that empty string is passed on to
        // importPrayerTimes.
        String times = fetchSafely(ApiConfig.baseUrl + "getdiyanetvakit/" + place[0] + "/" + place[1] + "/" + place[2]);
        store.importPrayerTimes(ctx, times, place[4], place[5], "");
        // The display values place[3..5] and the code values place[0..2] are passed in a different
        // order than they occupy in the array.
        store.saveQuickLocation(ctx, place[3], place[4], place[5], place[0], place[1], place[2]);
    }
}

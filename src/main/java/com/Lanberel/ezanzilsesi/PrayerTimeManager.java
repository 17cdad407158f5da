package com.Lanberel.ezanzilsesi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.prayer.PrayerApi;
import config.ApiConfig;
import prayer.AppState;
import prayer.PrayerDayData;

/**
 * Times of the day, the server address, ads and the GPS place, for the screens, the alarm and
 * the widgets.
 */
public class PrayerTimeManager {
    /** Names of the six times, imsak to yatsi, as AppState.currentVakit holds them. */
    static final String[] NAMES = {"imsak", "güneş", "öğle", "ikindi", "akşam", "yatsı"};
    /** The same names as the widgets show them. */
    static final String[] DISPLAY_NAMES = {"İmsak", "Güneş", "Öğle", "İkindi", "Akşam", "Yatsı"};

    /** One location client for the whole app; each start replaces the one before. */
    static LocationFetcher locationClient;

    public void selectServiceUrl() throws MalformedURLException {
        String address = ApiConfig.serverSetting();
        new URL(address);
        ApiConfig.baseUrl = address;
    }

    public void initAds() {
        MobileAds.initialize(AppState.appContext);
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Starts GPS updates, or network ones where GPS is off. */
    public void startLocationClient() {
        if (locationClient != null) {
            locationClient.stopUsingGps();
        }
        locationClient = new LocationFetcher(AppState.appContext, true);
        if (!locationClient.isLocationEnabled()) {
            locationClient.stopUsingGps();
            locationClient = new LocationFetcher(AppState.appContext, false);
        }
    }

    /**
     * Asks the server for the place at the latest fix and keeps it in AppState.locationInfo. With
     * no fix or no answer the previous place stays.
     */
    public void updateLocation() {
        startLocationClient();
        if (locationClient.latitude == 0.0 && locationClient.longitude == 0.0) {
            return;
        }
        String reply = new PrayerApi().fetchUrl(ApiConfig.baseUrl + "getkonum/" + locationClient.latitude + "/" + locationClient.longitude);
        try {
            JSONObject place = new JSONObject(reply).getJSONObject("GetKonumResult");
            AppState.locationInfo = new String[]{place.getString("ulkekod"), place.getString("sehirkod"), place.getString("ilcekod"),
                    place.getString("ulke"), place.getString("sehir"), place.getString("ilce")};
        } catch (JSONException e) {
            Log.i("konumbulunamadi", reply);
        }
    }

    public boolean isNetworkConnected(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void requestLocationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /** "dd.MM.yyyy HH:mm" to a Date; null when the text does not parse. */
    public Date parseDateTime(String dateTime) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date shiftMinutes(Date date, int minutes, boolean later) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, later ? minutes : -minutes);
        return calendar.getTime();
    }

    /** Hours, minutes and seconds from now to next; zero once next has passed. */
    public long[] getRemainingTime(Date now, Date next) {
        long millis = Math.max(0, next.getTime() - now.getTime());
        return new long[]{millis / 3600000, millis / 60000 % 60, millis / 1000 % 60};
    }

    public String getTomorrowDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }

    /** Today's six times from AppState.dayData, imsak to yatsi. */
    public static String[] todayTimes() {
        PrayerDayData day = AppState.dayData;
        return new String[]{day.imsak, day.gunes, day.ogle, day.ikindi, day.aksam, day.yatsi};
    }

    private int currentIndex() {
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        String[] times = todayTimes();
        Date now = new Date();
        // Before today's imsak the night still belongs to yesterday's yatsi.
        int current = 5;
        for (int i = 0; i < times.length; i++) {
            Date time = parseDateTime(today + " " + times[i]);
            if (time != null && !now.before(time)) {
                current = i;
            }
        }
        return current;
    }

    public String getCurrentPrayerName() {
        return NAMES[currentIndex()];
    }

    /**
     * For the alarm that just fired: the name of the time whose minute is now, that name plus "o"
     * when now is its early-alarm time, else "".
     */
    public String VakitBilgiGetir() {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String[] times = todayTimes();
        for (int i = 0; i < times.length; i++) {
            if (now.equals(times[i])) return NAMES[i];
        }
        if (AppState.reminderTimes != null) {
            for (int i = 0; i < AppState.reminderTimes.length; i++) {
                if (now.equals(AppState.reminderTimes[i])) return NAMES[i] + "o";
            }
        }
        return "";
    }

    /** {the time now as the widgets name it, the next time's name and HH:mm}. */
    public String[] VakitsonrakiVakit() {
        int current = currentIndex();
        int next = (current + 1) % NAMES.length;
        return new String[]{DISPLAY_NAMES[current], DISPLAY_NAMES[next] + " " + todayTimes()[next]};
    }
}

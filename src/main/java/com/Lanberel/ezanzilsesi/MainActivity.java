/*
 * Drives the main prayer-times screen: it shows today's six times from AppState, counts down each
 * second to the next one, marks the kerahat windows and shows weather for the saved district.
 * onCreate opens the database, creates its tables and binds views. onResume then refreshes
 * location and times through refreshTimes, which reloads today's row, picks the current and next
 * vakit, paints the list and starts countdownTask on the main-thread handler. Most state is shared
 * through AppState statics (dayData, currentVakit, locationInfo, cityName), which refreshTimes
 * must fill before the countdown reads them. Weather comes from a 30-minute preference cache or
 * from WeatherFetchTask, whose reply showWeatherResult draws and caches.
 */
package com.Lanberel.ezanzilsesi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import prayer.AppState;
import app.prayer.PrayerApi;
import prayer.PrefStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import config.ApiConfig;
import api.WeatherResponse;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the views it updates and the countdown target in fields. PrayerTimeManager, PrefStore and
 * PrayerApi do the parsing, storage and location work, while this class decides when to call them
 * and repaints from AppState.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Parses date strings, computes remaining time and builds ad requests. initAds assigns a new
     * instance here, so every call made after onCreate goes to that instance.
     */
    PrayerTimeManager prayerManager;
    PrefStore prefStore;
    PrayerApi locationHelper;
    SQLiteDatabase database;

    TextView
            cityDateText, countdownHours, countdownMinutes, countdownSeconds, vakitLabel,
            imsakText, gunesText, ogleText, ikindiText, aksamText, yatsiText, kerahatText;

    LinearLayout
            imsakLayout, gunesLayout, ogleLayout, ikindiLayout, aksamLayout, yatsiLayout,
            forecastLayout, forecastDownLayout;

    ConstraintLayout weatherLayout;
    ImageView weatherIcon;
    Button settingsButton;
    InterstitialAd interstitialAd;

    TextView weatherTempText, weatherDescText;
    Boolean visible = true;

    String[] hoursText = new String[3];
    int tickCount = 0;
    String currentVakitName = "";
    /**
     * Moment the countdown runs toward. updateNextVakit sets it from the current vakit, and each
     * tick measures the time from now to it.
     */
    Date nextVakitTime = null;

    /**
     * Order matters here. The layout must be set before bindViews looks up views, and createTables
     * must run after AppState.appContext is set. MobileAds is started with an empty completion
     * listener, and the banner and interstitial loads follow at once without waiting for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permits every kind of operation on the main thread, so disk and network calls made on
        // the UI thread do not trip StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);

        // This must come before createTables, which opens the database through AppState.appContext
        // while the database field is still null.
        AppState.appContext = this;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        prayerManager = new PrayerTimeManager();
        try {
            // A MalformedURLException is only printed, and startup continues.
            prayerManager.selectServiceUrl();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        createTables();
        prefStore = new PrefStore();
        locationHelper = new PrayerApi();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        prayerManager.initAds();

        bindViews();
        initAds();
        loadInterstitialAd();

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission();
        }
    }

    /**
     * Stops the countdown ticks while the screen is not in the foreground. onResume restarts them
     * through stopCountdown, which ends in refreshTimes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        try {
            handler.removeCallbacks(countdownTask);
        } catch (Exception ex) {

        }
        Log.i("DURDURULDU", "Handler durdu");
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        prayerManager.startLocationClient();
        // Any sound still playing on AppState.mediaPlayer stops when the user returns to this
        // screen.
        stopAlarmSound();
        prefStore.loadGpsState(this);

        // onResume already runs on the UI thread, so runOnUiThread runs this block at once instead
        // of queueing it. refreshIfNeeded comes first so that a changed location is sent before
        // stopCountdown reloads times through refreshTimes. scheduleAlarm then re-arms the
        // broadcast, and the monthly row and the fast-update check follow.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshIfNeeded();
                stopCountdown();
                scheduleAlarm(MainActivity.this);
                loadMonthlyTimes();
                checkFastUpdate();
            }
        });

        // Runs after the times are loaded. It reads the district from preferences and may start a
        // network fetch.
        loadWeather();
    }

    /**
     * Runs from onCreate, which matters because registerForActivityResult has to be registered
     * before the activity reaches the started state. The result goes to onPermissionResult, which
     * ignores it, so a denial changes nothing on this screen.
     */
    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            Log.i("bildirimizin", "var.");
        } else {
            registerForActivityResult(new RequestPermission(), MainActivity::onPermissionResult)
                    .launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private static void onPermissionResult(Boolean granted) {}

    /**
     * The location is refreshed only while the GPS option is on. Otherwise the times from the
     * stored location stay as they are.
     */
    private void refreshIfNeeded() {
        if (AppState.gpsEnabled) {
            refreshLocation();
        }
    }

    /**
     * Needs today's row with a non-empty rowId. Example: a rowId of "30" is above 25, so
     * Xvakitler.restoreSelection runs and the flag is set. A rowId of "12" does nothing, and the
     * check repeats on the next resume.
     */
    private void checkFastUpdate() {
        if (AppState.fastUpdateDone) return;
        if (AppState.dayData == null || AppState.dayData.rowId == null
                || AppState.dayData.rowId.equals("")) return;

        // rowId must be numeric, or Integer.valueOf throws. AppState.fastUpdateDone limits
        // the restore to once while AppState keeps its value.
        if (Integer.valueOf(AppState.dayData.rowId) > 25) {
            new Xvakitler().restoreSelection(this);
            AppState.fastUpdateDone = true;
            Log.i("hizliguncelleniyor", "hizli");
        }
    }

    /**
     * Checks whether the latest GPS result differs from the saved quick location and, if it does,
     * sends the new location and reloads times. Index 2 of AppState.locationInfo and index 5 of
     * the saved array hold the value that loadWeather also uses as the district. Index 5 of
     * locationInfo is compared with AppState.cityName in upper case, and index 2 of the saved
     * array is compared with the city as it stands.
     */
    private void refreshLocation() {
        AppState.appContext = this;
        prayerManager.updateLocation();

        if (yatsiText != null) {
            // Restarts the countdown one second after updateLocation, so the times are reloaded
            // through refreshTimes even when none of the branches below call it. yatsiText is null
            // before bindViews has run.
            yatsiText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCountdown();
                }
            }, 1000L);
        }

        if (AppState.locationInfo == null) {
            Log.i("yerbilgileri", "boş geldi.");
            return;
        }

        String[] savedLocation = prefStore.loadQuickLocation(this);
        if (AppState.locationInfo[2] == null) return;

        // With no saved district, the GPS location is sent and the times are reloaded
        // unconditionally.
        if (savedLocation[5] == null) {
            locationHelper.sendLocation(this);
            refreshTimes();
            return;
        }

        // Same city: sendLocation is needed only when the district changed. A saved city that
        // differs from AppState.cityName also reloads times, so when both conditions hold
        // refreshTimes runs twice. Different city: a toast announces the update, then the location
        // is sent and the times are reloaded.
        if (AppState.locationInfo[5].toUpperCase().equals("" + AppState.cityName)) {
            if (!savedLocation[5].equals(AppState.locationInfo[2])) {
                locationHelper.sendLocation(this);
                refreshTimes();
            }
            if (!savedLocation[2].equals(AppState.cityName)) {
                refreshTimes();
            }
        } else {
            Log.i("gpsSEHIRLER1", AppState.locationInfo[5].toUpperCase() + " - " + AppState.cityName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocationUpdating();
                }
            });
            locationHelper.sendLocation(this);
            refreshTimes();
        }
    }

    private void showLocationUpdating() {
        Toast.makeText(this, "Konum Güncelleniyor.", Toast.LENGTH_LONG).show();
    }

    /**
     * Called on every countdown tick, so it compares the saved quick location with the latest GPS
     * result once a second. The null checks return quietly after logging. Any exception from the
     * comparisons is swallowed, so a bad value cannot stop the tick. When something has changed,
     * refreshTimes posts a fresh tick that countdownTask then replaces.
     */
    private void checkLocationChange() {
        if (!AppState.gpsEnabled || AppState.locationInfo == null) return;

        String[] savedLocation = prefStore.loadQuickLocation(this);

        if (savedLocation[5] == null) {
            Log.i("hata_null", "main_180");
            return;
        }

        if (AppState.locationInfo[2] == null) {
            Log.i("hata_null", "main_185");
            return;
        }

        try {
            if (!savedLocation[5].equals(AppState.locationInfo[2])) {
                locationHelper.sendLocation(this);
                Log.i("YENI KONUM", "Yeni konumun verileri alındı." + AppState.locationInfo[5]);
                refreshTimes();
            }
            // Here the saved city is upper-cased before the comparison, unlike in refreshLocation.
            // For example, a saved "Ankara" becomes "ANKARA" and matches a cityName of "ANKARA",
            // so no reload happens.
            if (!savedLocation[2].toUpperCase().equals(AppState.cityName)) {
                Log.i("SEHIRLER2", savedLocation[2].toUpperCase() + " - " + AppState.cityName);
                refreshTimes();
            }
        } catch (Exception ex) {}
    }

    /**
     * HijrahDate needs API 26 (O), so older devices leave the Hijri text untouched. The text is
     * built from three separate patterns joined by spaces: day, month name and year, in the
     * default locale. It is posted to cityDateText because this method runs on the background
     * thread started by loadMonthlyTimes.
     */
    private void showHijriDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HijrahDate hijrahDate = HijrahDate.now();
            String gun = DateTimeFormatter.ofPattern("dd").format(hijrahDate);
            String ay = DateTimeFormatter.ofPattern("MMMM").format(hijrahDate);
            String yil = DateTimeFormatter.ofPattern("yyyy").format(hijrahDate);
            String hicri = gun + " " + ay + " " + yil;

            cityDateText.post(new Runnable() {
                @Override
                public void run() {
                    setHijriText(hicri);
                }
            });
        }
    }

    /**
     * Looks the view up on each call instead of keeping it in a field. It runs on the UI thread
     * through the post in showHijriDate.
     */
    private void setHijriText(String hicri) {
        TextView text_hicri = (TextView) findViewById(R.id.tv_hicri);
        text_hicri.setText(hicri);
    }

    /**
     * Stores the views that the countdown and the time list update, and wires the navigation
     * controls. Every screen opened from here uses the same left/right slide animation, except the
     * qibla map. Both GPS location labels trigger refreshLocation, and tapping the kerahat label
     * opens an explanation dialog.
     */
    private void bindViews() {
        kerahatText = (TextView) findViewById(R.id.tv_krht);
        cityDateText = (TextView) findViewById(R.id.textView_il_tarih);
        countdownHours = (TextView) findViewById(R.id.tv_kalansures);
        countdownMinutes = (TextView) findViewById(R.id.tv_kalansured);
        countdownSeconds = (TextView) findViewById(R.id.tv_kalansure);
        vakitLabel = (TextView) findViewById(R.id.textView_vakit);
        imsakText = (TextView) findViewById(R.id.textView_imsak);
        gunesText = (TextView) findViewById(R.id.textView_gunes);
        ogleText = (TextView) findViewById(R.id.textView_ogle);
        ikindiText = (TextView) findViewById(R.id.textView_ikindi);
        aksamText = (TextView) findViewById(R.id.textView_aksam);
        yatsiText = (TextView) findViewById(R.id.textView_yatsi);
        imsakLayout = (LinearLayout) findViewById(R.id.lyt_imsak);
        gunesLayout = (LinearLayout) findViewById(R.id.lyt_gunes);
        ogleLayout = (LinearLayout) findViewById(R.id.lyt_ogle);
        ikindiLayout = (LinearLayout) findViewById(R.id.lyt_ikindi);
        aksamLayout = (LinearLayout) findViewById(R.id.lyt_aksam);
        yatsiLayout = (LinearLayout) findViewById(R.id.lyt_yatsi);
        settingsButton = (Button) findViewById(R.id.Buttonayarlar);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(MainActivity.this, Ayarlar.class);
                MainActivity.this.startActivity(settingsIntent);
                MainActivity.this.overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        Button monthlyButton = (Button) findViewById(R.id.Buttonimsakiye);
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent monthlyIntent = new Intent(MainActivity.this, Aylikliste.class);
                MainActivity.this.startActivity(monthlyIntent);
                MainActivity.this.overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        Button duaButton = (Button) findViewById(R.id.Buttondua);
        duaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent duaIntent = new Intent(MainActivity.this, Ezanduasi.class);
                MainActivity.this.startActivity(duaIntent);
                MainActivity.this.overridePendingTransition(R.anim.left, R.anim.right);

                // The interstitial shows over the newly opened screen only if one has already
                // loaded. This button does not request a new one.
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                }
            }
        });

        Button ezanButton = (Button) findViewById(R.id.Buttonezan);
        ezanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ezanIntent = new Intent(MainActivity.this, Zilsesi.class);
                MainActivity.this.startActivity(ezanIntent);
                MainActivity.this.overridePendingTransition(R.anim.left, R.anim.right);

                // Unlike the dua button, a missing interstitial starts a new load here, so a later
                // tap may find one ready.
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    loadInterstitialAd();
                }
            }
        });

        LinearLayout kibleLayout = (LinearLayout) findViewById(R.id.lyt_kible);
        kibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent kibleIntent = new Intent(MainActivity.this, MapsActivity.class);
                MainActivity.this.startActivity(kibleIntent);
            }
        });

        kerahatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.showKerahatInfo();
            }
        });

        View loc1 = findViewById(R.id.tv_gpskonumu1);
        View loc2 = findViewById(R.id.tv_gpskonumu2);

        loc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
            }
        });

        loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocation();
            }
        });

        weatherLayout = (ConstraintLayout) findViewById(R.id.lyt_hava_dis);
        weatherIcon = (ImageView) findViewById(R.id.iv_hava_resim);
        weatherTempText = (TextView) findViewById(R.id.tv_hava_derece);
        weatherDescText = (TextView) findViewById(R.id.tv_hava_mtn);
        forecastLayout = (LinearLayout) findViewById(R.id.lyt_havabesgunluk);
        forecastDownLayout = (LinearLayout) findViewById(R.id.lyt_havadurumu_endis);
    }

    /**
     * Shows the explanation text from resources. The only button cancels the dialog.
     */
    public void showKerahatInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("KERAHET VAKTİ NEDİR?");
        builder.setMessage(getResources().getString(R.string.kerahataciklama));
        builder.setNegativeButton("KAPAT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Any failure is swallowed, such as no player existing or the player already being released,
     * so onResume always continues past this call.
     */
    private void stopAlarmSound() {
        try {
            AppState.mediaPlayer.stop();
            AppState.mediaPlayer.release();
        } catch (Exception ex) {}
    }

    /**
     * Loads the banner in adView with a request built by PrayerTimeManager. It first assigns a
     * fresh PrayerTimeManager to prayerManager, so every later call goes to this instance.
     */
    private void initAds() {
        prayerManager = new PrayerTimeManager();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = prayerManager.createAdRequest();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads asynchronously. The callback stores the ad in interstitialAd, or clears the field on
     * failure so that the click handlers see null and skip showing. The ad unit id comes from
     * string resources.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getResources().getString(R.string.gecis_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("TAG", adError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                    }
                }
        );
    }

    /**
     * Although it clears pending ticks, it ends by calling refreshTimes, which reloads the times
     * and posts a new tick. In effect it restarts the countdown.
     */
    private void stopCountdown() {
        try {
            handler.removeCallbacks(countdownTask);
        } catch (Exception ex) {}
        refreshTimes();
    }

    /**
     * Runs the full refresh cycle: it loads today's row into AppState, derives the current vakit
     * name, sets nextVakitTime, repaints the list, and then schedules the first tick one second
     * later. Removing pending ticks first keeps a single chain of ticks running when this is
     * called repeatedly.
     */
    public void refreshTimes() {
        handler.removeCallbacks(countdownTask);

        AppState.appContext = this;
        prefStore.loadTodayTimes();
        AppState.currentVakit = prayerManager.getCurrentPrayerName();
        updateNextVakit();
        updateTimesUi();
        handler.postDelayed(countdownTask, 1000L);
    }

    /**
     * Maps the current vakit to the one that follows it. It builds a string of today's date in
     * "dd.MM.yyyy", a space and the stored time (for example today's date followed by 12:31), and
     * parses it into nextVakitTime. An empty yatsi time is treated as having no usable times, so
     * the activity opens Geciskonum1 and finishes. A currentVakit outside the six names leaves
     * nextVakitTime unchanged.
     */
    private void updateNextVakit() {
        if (AppState.dayData.yatsi.equals("")) {
            Intent fixIntent = new Intent(this, Geciskonum1.class);
            startActivity(fixIntent);
            finish();
            return;
        }

        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String todayStr = dateFormat.format(today);

        kerahatText.setText("");

        switch (AppState.currentVakit) {
            case "imsak":
                nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.gunes);
                currentVakitName = "Güneş";
                break;
            case "güneş":
                nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.ogle);
                currentVakitName = "Öğle";
                break;
            case "öğle":
                nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.ikindi);
                currentVakitName = "İkindi";
                break;
            case "ikindi":
                nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.aksam);
                currentVakitName = "Akşam";
                break;
            case "akşam":
                nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.yatsi);
                currentVakitName = "Yatsı";
                break;
            case "yatsı":
                // after noon the next imsak falls on the following day
                int currentHour = Integer.parseInt(new SimpleDateFormat("HH").format(today));
                // Example: at 23:10 the hour is 23, so the date from getTomorrowDateString is
                // combined with the imsak time. At 02:40 the hour is 2, so today's date is used,
                // because imsak is still ahead that morning.
                if (currentHour > 12 && currentHour < 24) {
                    nextVakitTime = prayerManager.parseDateTime(prayerManager.getTomorrowDateString() + " " + AppState.dayData.imsak);
                } else {
                    nextVakitTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.imsak);
                }
                currentVakitName = "İmsak";
                break;
        }
    }

    /**
     * Resets all six rows to the plain background and dark green text, then marks only the row
     * named by AppState.currentVakit with the filled background and white text. An unknown name
     * leaves every row plain.
     */
    private void highlightActiveVakit() {
        LinearLayout imsakLyt, gunesLyt, ogleLyt, ikindiLyt, aksamLyt, yatsiLyt;

        imsakLyt = (LinearLayout) findViewById(R.id.lyt_imsak);
        gunesLyt = (LinearLayout) findViewById(R.id.lyt_gunes);
        ogleLyt = (LinearLayout) findViewById(R.id.lyt_ogle);
        ikindiLyt = (LinearLayout) findViewById(R.id.lyt_ikindi);
        aksamLyt = (LinearLayout) findViewById(R.id.lyt_aksam);
        yatsiLyt = (LinearLayout) findViewById(R.id.lyt_yatsi);

        imsakLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);
        gunesLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);
        ogleLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);
        ikindiLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);
        aksamLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);
        yatsiLyt.setBackgroundResource(R.drawable.buttonshape_yesil0);

        imsakText.setTextColor(Color.parseColor("#095218"));
        gunesText.setTextColor(Color.parseColor("#095218"));
        ogleText.setTextColor(Color.parseColor("#095218"));
        ikindiText.setTextColor(Color.parseColor("#095218"));
        aksamText.setTextColor(Color.parseColor("#095218"));
        yatsiText.setTextColor(Color.parseColor("#095218"));

        switch (AppState.currentVakit) {
            case "imsak":
                imsakLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                imsakText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "güneş":
                gunesLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                gunesText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "öğle":
                ogleLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                ogleText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "ikindi":
                ikindiLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                ikindiText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "akşam":
                aksamLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                aksamText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "yatsı":
                yatsiLyt.setBackgroundResource(R.drawable.buttonshape_yesil1);
                yatsiText.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }

    /**
     * Does nothing until AppState.dataLoaded is set, leaving the previous texts on screen. Storing
     * dayData.city into AppState.cityName gives refreshLocation and checkLocationChange the city
     * to compare GPS results against.
     */
    private void updateTimesUi() {
        if (!AppState.dataLoaded) return;

        imsakText.setText(AppState.dayData.imsak);
        gunesText.setText(AppState.dayData.gunes);
        ogleText.setText(AppState.dayData.ogle);
        ikindiText.setText(AppState.dayData.ikindi);
        aksamText.setText(AppState.dayData.aksam);
        yatsiText.setText(AppState.dayData.yatsi);
        vakitLabel.setText((AppState.currentVakit + " Vakti").toUpperCase());

        // The header date comes from the row's dateString, not from the clock. Appending " 00:01"
        // lets parseDateTime read it like any time value. The result is formatted as day, month
        // name and weekday in the default locale and upper-cased, giving CITY - DD MONTH WEEKDAY.
        String todayDate = AppState.dayData.dateString + " 00:01";
        Date todayParsed = prayerManager.parseDateTime(todayDate);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String dayName = dayFormat.format(todayParsed);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
        String dateStr = dateFormat.format(todayParsed);
        String cityName = AppState.dayData.city;

        cityDateText.setText(cityName + " - " + dateStr.toUpperCase() + " " + dayName.toUpperCase());
        AppState.cityName = AppState.dayData.city;

        highlightActiveVakit();
    }

    /**
     * Arms AlarmBroadcast through a broadcast PendingIntent with request code 775. The trigger
     * time is the current moment, so the broadcast is due at once after every call, including each
     * onResume.
     */
    public void scheduleAlarm(Context context) {
        if (AppState.appContext == null) {
            // The given context fills AppState.appContext only when that field is still null.
            AppState.appContext = context;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        Long currentTime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcast.class);

        // With FLAG_UPDATE_CURRENT and a fixed request code, each call reuses and replaces the
        // same pending alarm instead of adding another. FLAG_IMMUTABLE exists from API 23 on and
        // is required when targeting Android 12 or later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 775, alarmIntent, flags);
        PrefStore db = new PrefStore();
        boolean hasGeneralLocation = db.isGeneralFlagSet();

        // When PrefStore's general flag is set, the alarm is registered with setAlarmClock, which
        // the system shows as an upcoming alarm and fires even in idle mode. Otherwise it uses an
        // exact wake-up alarm allowed during Doze on API 23 and later, or plain setExact before
        // that.
        if (hasGeneralLocation) {
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(currentTime, pendingIntent),
                    pendingIntent
            );
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime, pendingIntent);
            }
        }
    }

    /**
     * Expects at least six strings in the order imsak, güneş, öğle, ikindi, akşam, yatsı, with
     * indexes 0 to 5 going to the six monthly-table cells. Fewer than six throws
     * ArrayIndexOutOfBoundsException inside the UI runnable. It is called from a background
     * thread, so the setText calls are handed to the UI thread.
     */
    private void updateImsakiye(String[] times) {
        TextView imsaktext, gunestext, ogletext, ikinditext, aksamtext, yatsitext;

        imsaktext = (TextView) findViewById(R.id.tv_imsk_1_imsak);
        gunestext = (TextView) findViewById(R.id.tv_imsk_2_gunes);
        ogletext = (TextView) findViewById(R.id.tv_imsk_3_ogle);
        ikinditext = (TextView) findViewById(R.id.tv_imsk_4_iknd);
        aksamtext = (TextView) findViewById(R.id.tv_imsk_5_aksam);
        yatsitext = (TextView) findViewById(R.id.tv_imsk_6_yasti);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imsaktext.setText(times[0]);
                gunestext.setText(times[1]);
                ogletext.setText(times[2]);
                ikinditext.setText(times[3]);
                aksamtext.setText(times[4]);
                yatsitext.setText(times[5]);
            }
        });
    }

    /**
     * Reads today's strings off the UI thread. showHijriDate and updateImsakiye both post their
     * view updates back to the UI thread.
     */
    private void loadMonthlyTimes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showHijriDate();
                String[] times = prefStore.getTodayTimeStrings();
                updateImsakiye(times);
            }
        }).start();
    }

    /**
     * Opens the EzanVT database in private mode and stores it in AppState.database. While the
     * database field is null, as it is in onCreate, the database is opened through
     * AppState.appContext and the field stays null. A call made with the field already set opens
     * it through this activity and stores it again. Every CREATE uses IF NOT EXISTS, so repeated
     * calls leave existing tables and rows alone. Every column is VARCHAR, so every value is
     * stored as text.
     */
    public void createTables() {
        SQLiteDatabase db;
        if (database == null) {
            Log.i("anavtyebakildi", "null");
            db = AppState.appContext.openOrCreateDatabase("EzanVT", Context.MODE_PRIVATE, null);
        } else {
            db = openOrCreateDatabase("EzanVT", Context.MODE_PRIVATE, null);
            database = db;
        }

        AppState.database = db;
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_tbl (kimlikno VARCHAR,tarih VARCHAR,ulke VARCHAR,sehir VARCHAR,imsak VARCHAR,gunes VARCHAR,ogle VARCHAR,ikindi VARCHAR,aksam VARCHAR,yatsi VARCHAR,songuncelleme VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_b_tbl(kimlikno VARCHAR,tumu VARCHAR,imsak_b VARCHAR,gunes_b VARCHAR, ogle_b VARCHAR, ikindi_b VARCHAR,aksam_b VARCHAR,yatsi_b VARCHAR,imsak_s VARCHAR,gunes_s VARCHAR, ogle_s VARCHAR, ikindi_s VARCHAR,aksam_s VARCHAR,yatsi_s VARCHAR,b0 VARCHAR,b1 VARCHAR,b2 VARCHAR, b3 VARCHAR,b4 VARCHAR,b5 VARCHAR,imsaktami VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_ob_tbl (kimlikno VARCHAR,tumu VARCHAR,imsak_ob VARCHAR,gunes_ob VARCHAR, ogle_ob VARCHAR, ikindi_ob VARCHAR,aksam_ob VARCHAR,yatsi_ob VARCHAR,imsak_os VARCHAR,gunes_os VARCHAR, ogle_os VARCHAR, ikindi_os VARCHAR,aksam_os VARCHAR,yatsi_os VARCHAR,imsak_od VARCHAR,gunes_od VARCHAR, ogle_od VARCHAR, ikindi_od VARCHAR,aksam_od VARCHAR,yatsi_od VARCHAR,bos_ob VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_tbl_hizli (kimlikno VARCHAR,ulke VARCHAR,sehir VARCHAR,ilce VARCHAR,ulkekod VARCHAR,sehirkod VARCHAR,ilcekod VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_tbl_gps (kimlikno VARCHAR,gpskullan VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_tbl_zikirmatik (kimlikno VARCHAR,zikiradi VARCHAR,zikirdetay VARCHAR,hedef VARCHAR,sayac VARCHAR,ses VARCHAR,titresim VARCHAR,yedek1 VARCHAR,yedek2 VARCHAR);");
        AppState.database.execSQL("CREATE TABLE IF NOT EXISTS ezan_genel (kimlikno VARCHAR,alan1 VARCHAR,alan2 VARCHAR,alan3 VARCHAR);");
    }

    /**
     * Created when the activity is constructed on the main thread, so it posts to the main looper,
     * and countdownTask runs where it may touch views.
     */
    private Handler handler = new Handler();

    // Updates the remaining-time display every second and reloads the times when the next vakit is reached.
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Runs first so that a moved device reloads its times before this tick reads dayData.
            checkLocationChange();

            // Returning here does not repost, so ticks stop until refreshTimes posts one again.
            // The same applies to an empty city on the next line. Only an exception thrown by the
            // city check retries, after two seconds.
            if (AppState.dayData == null) return;
            try {
                if (AppState.dayData.city == null || AppState.dayData.city.equals("")) return;
            } catch (Exception ex) {
                Log.i("SEHIR_NULL", "Sehir Null geldi" + ex.getMessage());
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(this, 2000L);
                return;
            }

            Date now = new Date();
            // getRemainingTime returns hours, minutes and seconds as three longs. For example, {1,
            // 5, 9} shows as "01:", "05:" and "09".
            long[] remaining = prayerManager.getRemainingTime(now, nextVakitTime);

            String hours = String.format("%02d", remaining[0]);
            String minutes = String.format("%02d", remaining[1]);
            String seconds = String.format("%02d", remaining[2]);

            countdownHours.setText(hours + ":");
            countdownMinutes.setText(minutes + ":");
            countdownSeconds.setText(seconds);

            // A sum below 1 means all three values have reached zero or gone negative, so the next
            // vakit has arrived. stopCountdown then reloads the times, which moves currentVakit
            // and nextVakitTime forward.
            if (remaining[0] + remaining[1] + remaining[2] < 1) {
                stopCountdown();
            }

            // Only güneş and ikindi are checked for a kerahat window. updateNextVakit cleared the
            // label, so the other vakits show nothing.
            if (AppState.currentVakit.equals("güneş") || AppState.currentVakit.equals("ikindi")) {
                showKerahat();
            }

            // stopCountdown and checkLocationChange post a tick through refreshTimes; it is
            // replaced here, so only one chain of ticks runs.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Sets the kerahat label from the clock and today's times, each shifted by 45 minutes through
     * shiftMinutes, whose boolean picks the direction. In ikindi the label appears once now is
     * after the shifted akşam time. In güneş it appears before the shifted güneş time or after the
     * shifted öğle time; the break after the first match skips the öğle check. Inside these two
     * cases the label is never cleared; updateNextVakit clears it when the vakit changes.
     */
    private void showKerahat() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String todayStr = dateFormat.format(now);

        switch (AppState.currentVakit) {
            case "ikindi":
                Date aksamTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.aksam);
                Date aksamCutoff = prayerManager.shiftMinutes(aksamTime, 45, false);

                if (now.after(aksamCutoff)) {
                    kerahatText.setText("KERAHAT");
                }
                break;

            case "güneş":
                Date gunesTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.gunes);
                Date gunesOffset = prayerManager.shiftMinutes(gunesTime, 45, true);

                if (now.before(gunesOffset)) {
                    kerahatText.setText("KERAHAT");
                    break;
                }

                Date ogleTime = prayerManager.parseDateTime(todayStr + " " + AppState.dayData.ogle);
                Date ogleOffset = prayerManager.shiftMinutes(ogleTime, 45, false);

                if (now.after(ogleOffset)) {
                    kerahatText.setText("KERAHAT");
                }
                break;

            default:
                kerahatText.setText("");
        }
    }

    /**
     * Resolves a district, then shows weather from the cache or starts a fetch. The district comes
     * from preferences. When that is empty, it is taken from the GPS result (index 2) or, if there
     * is no GPS result, from the saved quick location (index 5), and then written back so later
     * calls skip this step. A null from GPS ends the method before anything is saved.
     */
    private void loadWeather() {
        Log.i("havanereden", "ilkkkkk");

        if (prefStore == null) {
            prefStore = new PrefStore();
        }

        String district = prefStore.getDistrict(this);
        Log.i("havanereden", "ilce: " + district);

        if (district.equals("")) {
            if (AppState.locationInfo != null) {
                district = AppState.locationInfo[2];
                if (district == null) return;
            } else {
                String[] quickLoc = prefStore.loadQuickLocation(this);
                district = quickLoc[5];
            }
            prefStore.setDistrict(this, district);
        }

        if (district == null) return;

        String status;

        if (!district.equals("")) {
            // cached entry: time;district;place;condition;temperature;description;icon;image;forecast image
            String[] weatherData = prefStore.getWeather(this).split(";", -1);
            long savedTime = 0L;
            String savedDistrict = "";

            // The limit -1 keeps trailing empty fields (an entry without images still has 9), so
            // only an empty or malformed entry keeps savedTime at 0 and counts as stale.
            if (weatherData.length == 9) {
                savedTime = Long.parseLong(weatherData[0]);
                savedDistrict = weatherData[1];
            }

            long timeDiff = System.currentTimeMillis() - savedTime;

            // Example: an entry saved 20 minutes ago for the same district is 1,200,000 ms old,
            // under the 1,800,000 ms limit, so it is drawn without a request. After 31 minutes, or
            // for a different district, a fetch starts if the network is up; when offline, nothing
            // is drawn.
            if (timeDiff <= 30 * 60 * 1000 && savedDistrict.equals(district)) {
                showWeatherFromCache(weatherData);
                status = "vt";
            } else {
                if (prayerManager.isNetworkConnected(this)) {
                    WeatherFetchTask weatherTask = new WeatherFetchTask();
                    // WeatherFetchTask appends this path to ApiConfig.baseUrl.
                    weatherTask.endpoint = "gethava_mgm/" + district + "/" + AppState.weatherSuffix;
                    weatherTask.execute();
                    status = "sunucu";
                } else {
                    status = "sunucuya bakılamadı, internet yok.";
                }
            }
        } else {
            status = "il içe yok.";
        }

        Log.i("havanereden", status);
    }

    /**
     * Mirrors the two layouts of showWeatherResult using the cached fields. A non-empty image at
     * index 7 replaces the icon-and-temperature view with a full-width image of height hava_mgm,
     * and index 8, when present, is added as the forecast image. Otherwise indexes 4 and 5 supply
     * the temperature and description, and index 6 the icon.
     */
    private void showWeatherFromCache(String[] weatherData) {
        if (weatherLayout != null) {
            weatherLayout.setVisibility(View.VISIBLE);
        }

        if (!weatherData[7].equals("")) {
            if (weatherLayout != null) {
                weatherLayout.setVisibility(View.VISIBLE);
            }
            weatherTempText.setText("");
            weatherDescText.setText("");
            weatherIcon.setScaleType(ImageView.ScaleType.FIT_XY);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.hava_mgm)
            );
            weatherIcon.setLayoutParams(params);
            Picasso.get().load(weatherData[7]).into(weatherIcon);

            if (!weatherData[8].equals("")) {
                // Old forecast images are removed first, so repeated loads do not stack views.
                forecastLayout.removeAllViews();
                ImageView forecastImage = new ImageView(this);
                forecastImage.setAdjustViewBounds(true);
                Picasso.get().load(weatherData[8]).into(forecastImage);

                LinearLayout.LayoutParams forecastParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.hava_mgm)
                );
                forecastImage.setScaleType(ImageView.ScaleType.FIT_XY);
                forecastLayout.addView(forecastImage, forecastParams);
            }
        } else {
            String tempText = weatherData[4] + " " + getString(R.string.derecesantigrad);
            String descText = " " + weatherData[5];

            weatherTempText.setText(tempText);
            weatherDescText.setText(descText);
            Log.i("ikonresmi", "ikon " + weatherData[6]);

            // Icon URLs of 10 characters or fewer are skipped, so an empty field never reaches
            // Picasso.
            if (weatherData[6].length() > 10) {
                Picasso.get().load(weatherData[6]).into(weatherIcon);
            }
        }
    }

    /**
     * Expects a JSON object whose GetHava_mgmResult array holds the reply. Only the first element
     * is read; it is turned back into text and mapped onto WeatherResponse by Gson. An empty
     * array, or a reply without that key, hides the weather block. The cache entry joins the nine
     * fields that loadWeather splits with ';', stamped with the current time and the district from
     * preferences.
     */
    private void showWeatherResult(String responseBody) {
        try {
            JSONObject rootObject = new JSONObject(responseBody);
            JSONArray array = rootObject.getJSONArray("GetHava_mgmResult");

            WeatherResponse weather = null;
            if (array.length() > 0) {
                JSONObject jsonObject = array.getJSONObject(0);
                String jsonStr = String.valueOf(jsonObject);

                JsonParser jsonParser = new JsonParser();
                JsonElement element = jsonParser.parse(jsonStr);
                Gson gson = new Gson();
                weather = gson.fromJson(element, WeatherResponse.class);
            }

            String cacheData;

            // Image layout: the temperature texts are blanked and the image takes the full width.
            // The cache is written only inside the forecast branch, so an image without a forecast
            // URL is shown but not stored, and the next loadWeather fetches again.
            if (weather != null && !weather.getMgmImageUrl().equals("")) {
                if (weatherLayout != null) {
                    weatherLayout.setVisibility(View.VISIBLE);
                }
                weatherTempText.setText("");
                weatherDescText.setText("");

                Log.i("ikonresmi", "ikonmgm " + weather.getMgmImageUrl());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.hava_mgm)
                );
                weatherIcon.setLayoutParams(params);
                weatherIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                Picasso.get().load(weather.getMgmImageUrl()).into(weatherIcon);

                if (!weather.getForecastImageUrl().equals("")) {
                    forecastLayout.removeAllViews();
                    ImageView forecastImage = new ImageView(this);
                    // Before loading, "258CFF" in the forecast URL is replaced with "095218", the
                    // same green used for the prayer time texts.
                    Picasso.get().load(weather.getForecastImageUrl().replace("258CFF", "095218")).into(forecastImage);
                    forecastImage.setAdjustViewBounds(true);

                    LinearLayout.LayoutParams forecastParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.hava_mgm)
                    );
                    forecastImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    forecastLayout.addView(forecastImage, forecastParams);

                    cacheData = System.currentTimeMillis() + ";" +
                            prefStore.getDistrict(this) + ";" +
                            weather.getPlaceName() + ";" +
                            weather.getCondition() + ";" +
                            weather.getTemperature() + ";" +
                            weather.getDescription() + ";" +
                            weather.getIconUrl() + ";" +
                            weather.getMgmImageUrl() + ";" +
                            weather.getForecastImageUrl();

                    prefStore.setWeather(this, cacheData);
                    return;
                }
            } else {
                // Without an image, an empty condition counts as no data and hides the block.
                // Otherwise the text layout is drawn and cached.
                if (weather == null || weather.getCondition().equals("")) {
                    if (weatherLayout != null) {
                        weatherLayout.setVisibility(View.GONE);
                    }
                    return;
                }

                if (weatherLayout != null) {
                    weatherLayout.setVisibility(View.VISIBLE);
                }

                String tempText = weather.getTemperature() + " " + getString(R.string.derecesantigrad);
                String descText = " " + weather.getDescription();

                weatherTempText.setText(tempText);
                weatherDescText.setText(descText);
                Log.i("ikonresmi", "ikon " + weather.getIconUrl());
                Picasso.get().load(weather.getIconUrl()).into(weatherIcon);

                cacheData = System.currentTimeMillis() + ";" +
                        prefStore.getDistrict(this) + ";" +
                        weather.getPlaceName() + ";" +
                        weather.getCondition() + ";" +
                        weather.getTemperature() + ";" +
                        weather.getDescription() + ";" +
                        weather.getIconUrl() + ";" +
                        weather.getMgmImageUrl() + ";" +
                        weather.getForecastImageUrl();

                prefStore.setWeather(this, cacheData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (weatherLayout != null) {
                weatherLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the weather reply on a background thread and hands it to showWeatherResult on the UI
     * thread. endpoint must be set before execute. doInBackground keeps the reply in the response
     * field and returns null, so onPostExecute reads the field instead of its argument.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, String> {
        String response = "";
        String endpoint;

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;

            try {
                URL url = new URL(ApiConfig.baseUrl + endpoint);
                connection = (HttpURLConnection) url.openConnection();
                // getInputStream throws on HTTP error statuses and network failures, and the catch
                // logs them. response then stays empty, and an empty string makes
                // showWeatherResult hit a JSONException and hide the weather block.
                InputStream inputStream = connection.getInputStream();
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    // Only the first line is read, so the reply is expected as a single line of
                    // JSON; any further lines are dropped.
                    String responseLine = reader.readLine();

                    if (responseLine != null) {
                        response = responseLine;
                    }
                }
            } catch (Exception ex) {
                Log.i("Verihatası", ex.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("gelenbilgi", response);
            showWeatherResult(response);
        }
    }
}

/*
 * Base class for the app tests under Robolectric. Each test class starts one PrayerServer, and its
 * url becomes both server settings. Before each test every AppState field and the location client
 * are reset. After each test the default time zone comes back, and every activity opened through
 * start is torn down. The helpers move the local clock by changing the time zone, drive the main
 * looper, put a GPS fix in place and open activities in front of one another as a device does.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import config.ApiConfig;
import prayer.AppState;
import stub.PrayerServer;

/**
 * Runs the app in Robolectric against the prayer-times server stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static PrayerServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PrayerServer(0);
        // ApiConfig.baseUrl follows this property whenever PrayerTimeManager.selectServiceUrl
        // runs, because that method reads it again.
        System.setProperty(ApiConfig.SERVER_SETTING, server.url());
        System.setProperty(ApiConfig.PLACES_SETTING, server.url());
        // placesUrl reads its property only when ApiConfig loads, so it is assigned here for each
        // test class's server.
        ApiConfig.placesUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // These static fields keep their values from one test to the next. Each one is set back to
        // its declared start value, so no test sees another test's place, data, alarms or player.
        AppState.appContext = null;
        AppState.database = null;
        AppState.dayData = null;
        AppState.dataLoaded = false;
        AppState.alarmSettings = null;
        AppState.gpsEnabled = false;
        AppState.currentVakit = "";
        AppState.cityName = null;
        AppState.locationInfo = null;
        AppState.reminderTimes = null;
        AppState.savedSelection = null;
        AppState.fastUpdateDone = false;
        AppState.mediaPlayer = null;
        AppState.activity = null;
        PrayerTimeManager.locationClient = null;
        // A test may make the server fail, so every test starts with it answering.
        server.failing = false;
        // Registers Picasso's provider, from which Picasso takes its context, before any screen
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Gives every media source a default MediaInfo, so ShadowMediaPlayer can prepare any sound
        // the alarm picks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void restoreZone() {
        // clockAt changes the JVM-wide default zone, so it is restored before the next test reads
        // the clock.
        TimeZone.setDefault(zone);
        if (front != null) {
            // The front activity is paused and stopped and then joins the others, so the loop
            // below destroys all of them.
            behind.add(front.pause().stop());
        }
        for (ActivityController<?> screen : behind) {
            if (!screen.get().isDestroyed()) screen.destroy();
        }
        front = null;
        behind.clear();
    }

    /** Sets the default time zone so that the local clock reads hh:mm now (seconds as they are). */
    static void clockAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Near the end of a minute it waits 5 seconds, so the minute cannot roll over between this
        // reading and the app's own reading of the clock.
        if (utc.get(Calendar.SECOND) > 55) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        // Example: for 13:00 at 10:15 UTC, 780 - 615 = 165 gives GMT+02:45. For 01:00 at 23:00
        // UTC, -1320 folds to 120 and gives GMT+02:00.
        int offset = (hour * 60 + minute) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        if (offset > 12 * 60) offset -= 24 * 60;
        if (offset < -12 * 60) offset += 24 * 60;
        int abs = Math.abs(offset);
        // Only hours and minutes move; the seconds stay as the real clock has them.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity in front and the stopped ones behind it. */
    static ActivityController<?> front;
    static final List<ActivityController<?>> behind = new ArrayList<>();

    /** Runs the main looper until the condition holds, for work on other threads. */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds. The method returns even if the condition
        // never holds, so the caller's assertion reports the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Grants location and puts a GPS fix at the point. */
    static void gpsAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(new Intent(app(), activity), activity);
    }

    /** Starts an activity in front of the others, which stop, as a device does it. */
    static <T extends Activity> T start(Intent intent, Class<T> activity) {
        if (front != null) {
            // The old front activity is paused and stopped rather than destroyed, as it would be
            // behind a new screen.
            behind.add(front.pause().stop());
        }
        for (ActivityController<?> screen : behind) {
            // Destroys only the activities that called finish, as the system would.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.destroy();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        front = controller;
        return controller.get();
    }

    /** The next activity the app started (waiting for work on other threads), left unstarted. */
    static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped. The loop sleeps only when nothing was
            // queued, so a skipped intent does not use up a wait.
            if (next != null && next.getComponent() != null) return next;
            if (next == null) {
                idle();
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no activity started");
    }

    /** The next activity the app started, started in its turn. */
    static Activity follow() throws InterruptedException {
        Intent next = nextStarted();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(next, type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view fails here as an assertion instead of a NullPointerException on the
        // click.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}

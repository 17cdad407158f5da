/*
 * Checks the main screen's rules on which prayer time is current, the countdown to the next time,
 * the kerahat label, the weather cache and the GPS label. Each test first picks a place through
 * MainScreenTest, then restarts MainActivity at a chosen minute of the day. The helpers turn
 * "HH:mm" strings from AppState.dayData into minutes after midnight and back into a clock setting.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import prayer.AppState;
import prayer.PrefStore;

public class MainScreenRulesTest extends AppTestBase {
    /**
     * Turns "HH:mm" into minutes after midnight, e.g. "05:30" gives 5*60+30 = 330; a string
     * without a colon throws.
     */
    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Sets the clock to that minute, e.g. 330 becomes 5 and 30, starts the screen and runs its
     * main looper for one second so work posted at start has run.
     */
    static MainActivity mainAt(int minuteOfDay) {
        clockAt(minuteOfDay / 60, minuteOfDay % 60);
        MainActivity main = start(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void nightBelongsToYatsiCountingToTheNextImsak() throws Exception {
        MainScreenTest.pickKadikoy();
        int imsak = minutes(AppState.dayData.imsak);
        // Ten minutes before imsak the current time is still yatsı; the countdown shows 0 hours
        // and 09 or 08 minutes, depending on how far the real seconds have run.
        MainActivity early = mainAt(imsak - 10);
        assertEquals("YATSI VAKTİ", text(early, R.id.textView_vakit));
        assertEquals("00:", text(early, R.id.tv_kalansures));
        assertEquals(true, text(early, R.id.tv_kalansured).matches("0[89]:"));
        MainActivity late = mainAt(23 * 60 + 50);
        assertEquals("YATSI VAKTİ", text(late, R.id.textView_vakit));
        // At 23:50 the next imsak is 10 minutes to midnight plus imsak, e.g. imsak 05:30 gives 10
        // + 330 = 340 minutes.
        int left = 24 * 60 - (23 * 60 + 50) + imsak;
        // The real seconds already gone put the time left just under left minutes, so the hours
        // come from left - 1: 339 / 60 gives "05:".
        assertEquals(String.format("%02d:", (left - 1) / 60), text(late, R.id.tv_kalansures));
    }

    @Test
    public void countdownReachingZeroMovesToTheNextTime() throws Exception {
        MainScreenTest.pickKadikoy();
        int ogle = minutes(AppState.dayData.ogle);
        // start in the last seconds before öğle: the clock's seconds are the real ones
        while (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.SECOND) < 48
                || Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.SECOND) > 54) {
            Thread.sleep(250);
        }
        MainActivity main = mainAt(ogle - 1);
        assertEquals("GÜNEŞ VAKTİ", text(main, R.id.textView_vakit));
        // Each pass sleeps one real second and runs the looper one second, stopping once the label
        // leaves güneş.
        for (int i = 0; i < 15 && text(main, R.id.textView_vakit).startsWith("GÜNEŞ"); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("ÖĞLE VAKTİ", text(main, R.id.textView_vakit));
    }

    @Test
    public void kerahatOnlyInItsWindows() throws Exception {
        MainScreenTest.pickKadikoy();
        int gunes = minutes(AppState.dayData.gunes), ogle = minutes(AppState.dayData.ogle), aksam = minutes(AppState.dayData.aksam);
        // With the post-sunrise test in MainScreenTest these bound the windows: kerahat shows 30
        // minutes before öğle and before akşam, but not an hour before akşam, 5 minutes after öğle
        // or 50 minutes after sunrise.
        assertEquals("", text(mainAt(gunes + 50), R.id.tv_krht));
        assertEquals("KERAHAT", text(mainAt(ogle - 30), R.id.tv_krht));
        assertEquals("KERAHAT", text(mainAt(aksam - 30), R.id.tv_krht));
        assertEquals("", text(mainAt(aksam - 60), R.id.tv_krht));
        assertEquals("", text(mainAt(ogle + 5), R.id.tv_krht));
    }

    @Test
    public void weatherCacheOfAnotherDistrictIsFetchedAgain() throws Exception {
        MainActivity main = MainScreenTest.pick(2, 539, 9541);
        // A cache entry laid out as time;district;...; it is fresh by its time stamp but belongs
        // to district 9542 while 9541 is picked, so the screen must fetch again and the cache then
        // holds ";9541;" with that district's temperature.
        String other = System.currentTimeMillis() + ";9542;KADIKÖY;A;30;Açık;x;;y";
        app().getSharedPreferences("VAKIT", Context.MODE_PRIVATE).edit().putString("hava", other).commit();
        MainActivity again = start(MainActivity.class);
        waitUntil(() -> MainScreenTest.weatherCache().contains(";9541;"));
        assertEquals("14 °C", text(again, R.id.tv_hava_derece));
    }

    @Test
    public void gpsInTheSavedDistrictFetchesNothing() throws Exception {
        MainActivity main = MainScreenTest.pickKadikoy();
        gpsAt(40.99, 29.03);
        new PrefStore().saveGpsState(main, "1");
        // With the server failing, the GPS label leaves AppState.locationInfo null; once the
        // server answers, the district is 9542 again, no toast shows and the heading stays
        // KADIKÖY, unlike the changed-district case in MainScreenTest.
        server.failing = true;
        click(main, R.id.tv_gpskonumu2);
        assertNull(AppState.locationInfo);
        server.failing = false;
        click(main, R.id.tv_gpskonumu2);
        assertEquals("9542", AppState.locationInfo[2]);
        assertNull(toast());
        assertEquals(true, text(main, R.id.textView_il_tarih).startsWith("KADIKÖY - "));
    }
}

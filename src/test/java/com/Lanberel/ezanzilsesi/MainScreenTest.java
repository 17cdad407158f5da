/*
 * Drives MainActivity from its first start: with no place chosen it finishes and hands over to the
 * location screen, and pick() walks that screen and the list picker to a stored district. The
 * tests then check the date heading, the day's times, the countdown, the highlight of the current
 * time, the kerahat dialog, the weather panel and its cache in the "VAKIT" preferences, the month
 * reload and the GPS relabel. Results are read back through AppState, the preferences, the
 * database and the views.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import prayer.AppState;

public class MainScreenTest extends AppTestBase {
    /** From the first start: the location screen, the list, then country, city and district. */
    static MainActivity pick(int country, int city, int district) throws Exception {
        start(MainActivity.class);
        Activity location = follow();
        click(location, R.id.tv_kendinsec);
        Activity picker = follow();
        // The picker's rows are clicked by view id, each id being the numeric code of the country,
        // city or district; follow() reaches each screen the previous one opened.
        click(picker, country);
        click(picker, city);
        click(picker, district);
        return (MainActivity) follow();
    }

    static MainActivity pickKadikoy() throws Exception {
        return pick(2, 539, 9542);
    }

    /**
     * Returns the raw weather cache string stored under "hava", or "" when none is stored yet.
     */
    static String weatherCache() {
        return app().getSharedPreferences("VAKIT", Context.MODE_PRIVATE).getString("hava", "");
    }

    @Test
    public void firstStartHandsOverToTheLocationScreen() throws Exception {
        // setup() runs create, start and resume; on a first start the activity must already be
        // finishing, with Geciskonum1 next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Activity location = follow();
        assertEquals(Geciskonum1.class, location.getClass());
        assertEquals("GPS Kullanımı Kapalı.", text(location, R.id.tv_gpssehri));
        assertEquals("Listeden Seçin", text(location, R.id.tv_kendinsec));
    }

    @Test
    public void firstRunPicksPlaceAndShowsItsTimes() throws Exception {
        MainActivity main = pickKadikoy();
        // The heading must start with the district and today's day and month name in the default
        // locale, upper-cased.
        String today = new SimpleDateFormat("dd MMMM").format(new Date()).toUpperCase();
        assertTrue(text(main, R.id.textView_il_tarih).startsWith("KADIKÖY - " + today));
        assertEquals(AppState.dayData.imsak, text(main, R.id.textView_imsak));
        assertTrue(text(main, R.id.textView_yatsi).matches("\\d\\d:\\d\\d"));
        assertEquals((AppState.currentVakit + " VAKTİ").toUpperCase(), text(main, R.id.textView_vakit));
        assertTrue(text(main, R.id.tv_imsk_1_imsak).matches("\\d\\d:\\d\\d"));
        // The Hijri date fills in after start, so the test waits for it; its pattern expects a
        // year in the 1400s.
        waitUntil(() -> !text(main, R.id.tv_hicri).isEmpty());
        assertTrue(text(main, R.id.tv_hicri).matches("\\d\\d \\S+ 14\\d\\d"));
        String before = text(main, R.id.tv_kalansure);
        // A real 1.1-second sleep lets the wall clock move past a full second before the looper
        // runs, so the remaining-time text must differ.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, text(main, R.id.tv_kalansure));
    }

    @Test
    public void countdownTicksOnceASecondAfterReachingTheNextTime() throws Exception {
        MainActivity main = pickKadikoy();
        int[] ticks = {0};
        ((TextView) main.findViewById(R.id.tv_kalansure)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { ticks[0]++; }
            @Override public void afterTextChanged(Editable s) {}
        });
        // Setting the next time to now makes the countdown reach it during the first idle second;
        // changes from that second are dropped, and the next three idle seconds must give exactly
        // three text changes, one per second.
        main.nextVakitTime = new Date();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ticks[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, ticks[0]);
    }

    @Test
    public void currentTimeIsHighlightedWithKerahatAfterSunrise() throws Exception {
        pickKadikoy();
        String[] gunes = AppState.dayData.gunes.split(":");
        // Ten minutes after sunrise güneş is current: its row turns white and öğle's row takes the
        // other colour; after one looper second the kerahat label appears, and clicking it opens a
        // dialog with the kerahataciklama text.
        clockAt(Integer.parseInt(gunes[0]), Integer.parseInt(gunes[1]) + 10);
        MainActivity main = start(MainActivity.class);
        assertEquals("GÜNEŞ VAKTİ", text(main, R.id.textView_vakit));
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) main.findViewById(R.id.textView_gunes)).getCurrentTextColor());
        assertEquals(0xFF095218, ((android.widget.TextView) main.findViewById(R.id.textView_ogle)).getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("KERAHAT", text(main, R.id.tv_krht));
        click(main, R.id.tv_krht);
        assertEquals(main.getString(R.string.kerahataciklama), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void weatherIsFetchedCachedAndHiddenOnError() throws Exception {
        MainActivity main = pick(2, 539, 9541);
        // District 9541 gets a text-only entry: 14 °C and " Parçalı Bulutlu", the leading space
        // kept as the screen shows it.
        waitUntil(() -> weatherCache().contains(";9541;"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_hava_dis).getVisibility());
        assertEquals("14 °C", text(main, R.id.tv_hava_derece));
        assertEquals(" Parçalı Bulutlu", text(main, R.id.tv_hava_mtn));

        // the fresh entry, text only (its image fields empty), is shown without asking the server
        assertTrue(weatherCache().endsWith(";;"));
        server.failing = true;
        MainActivity cached = start(MainActivity.class);
        assertEquals("14 °C", text(cached, R.id.tv_hava_derece));
        assertEquals(View.VISIBLE, cached.findViewById(R.id.lyt_hava_dis).getVisibility());

        // one 31 minutes old is fetched again; the failing server hides the panel
        String stale = (System.currentTimeMillis() - 31 * 60 * 1000) + ";9541;İSTANBUL;A;20;Açık;x;;y";
        app().getSharedPreferences("VAKIT", Context.MODE_PRIVATE).edit().putString("hava", stale).commit();
        MainActivity refetched = start(MainActivity.class);
        // The refetch finishes after start returns, so the test waits for the panel to go GONE.
        waitUntil(() -> refetched.findViewById(R.id.lyt_hava_dis).getVisibility() == View.GONE);
        assertEquals(View.GONE, refetched.findViewById(R.id.lyt_hava_dis).getVisibility());
    }

    @Test
    public void weatherImageAndForecastShowForDistrictWithMgmImage() throws Exception {
        // For 9542 the cache ends with a forecast image path instead of text, so the temperature
        // field stays empty and the five-day layout holds one child.
        MainActivity main = pickKadikoy();
        waitUntil(() -> weatherCache().contains(";9542;"));
        assertEquals("", text(main, R.id.tv_hava_derece));
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.lyt_havabesgunluk)).getChildCount());
        assertTrue(weatherCache().endsWith("hava/tahmin/258CFF/9542.png"));
    }

    @Test
    public void monthIsRefetchedOnceWhenTodaysRowIsPast25() throws Exception {
        pickKadikoy();
        String today = AppState.dayData.dateString;
        // Marking today's row with kimlikno 26, which the test name places past 25, must make the
        // next start reload the month: AppState.fastUpdateDone turns true and today's row comes
        // back with kimlikno 2.
        AppState.database.execSQL("UPDATE ezan_tbl SET kimlikno='26' WHERE tarih=?", new Object[]{today});
        start(MainActivity.class);
        assertTrue(AppState.fastUpdateDone);
        android.database.Cursor row = AppState.database.rawQuery("SELECT kimlikno FROM ezan_tbl WHERE tarih=?", new String[]{today});
        assertTrue(row.moveToFirst());
        assertEquals("2", row.getString(0));
        row.close();
    }

    @Test
    public void gpsLabelRefreshesPlaceWhenDistrictChanged() throws Exception {
        MainActivity main = pickKadikoy();
        // A fix at 39.93, 32.86 with GPS state "1" makes the GPS label switch to district 9206,
        // store it in AppState.locationInfo[2] and at index 5 of the quick location, relabel the
        // heading ANKARA and toast "Konum Güncelleniyor.".
        gpsAt(39.93, 32.86);
        new prayer.PrefStore().saveGpsState(main, "1");
        click(main, R.id.tv_gpskonumu1);
        assertEquals("9206", AppState.locationInfo[2]);
        assertEquals("9206", new prayer.PrefStore().loadQuickLocation(main)[5]);
        assertTrue(text(main, R.id.textView_il_tarih).startsWith("ANKARA - "));
        assertEquals("Konum Güncelleniyor.", toast());
    }
}

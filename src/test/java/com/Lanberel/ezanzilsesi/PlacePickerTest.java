/*
 * Tests the place pickers and the location screen's GPS switch: Vakitler storing a chosen
 * district, both pickers handling a stalled or failing server, and the switch either finding a
 * place from a fix or turning itself back off. Picks are read back through PrayerDatabase2,
 * PrefStore and the main screen's heading.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import config.ApiConfig;

import prayer.AppState;
import prayer.PrefStore;

public class PlacePickerTest extends AppTestBase {
    @Test
    public void vakitlerStoresPickedPlaceThroughPrayerDatabase2() throws Exception {
        start(MainActivity.class);
        // The first start opens the location screen; nextStarted() takes that intent so the later
        // check sees the one Vakitler starts.
        nextStarted();
        Vakitler picker = start(Vakitler.class);
        for (int id : new int[]{2, 506, 9206}) {
            // The list fills in after start, so each row is waited for before its click; the ids
            // are the country, city and district codes.
            waitUntil(() -> picker.findViewById(id) != null);
            click(picker, id);
        }
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("ANKARA", new app.prayer.PrayerDatabase2().readLocation(picker)[2]);
        MainActivity main = start(MainActivity.class);
        assertTrue(text(main, R.id.textView_il_tarih).startsWith("ANKARA - "));
    }

    @Test
    public void vakitlerStaysResponsiveWhileTheServerStalls() throws Exception {
        // A loopback server socket with a backlog of one takes the connection but never answers,
        // so the request hangs until the thread below closes the socket two seconds later.
        ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String address = ApiConfig.baseUrl;
        ApiConfig.baseUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                stalled.close();
            } catch (Exception ignored) {
            }
        }).start();
        try {
            start(Vakitler.class);
            // No dialog right after start shows the screen did not block on the request; the error
            // dialog comes once the socket closes.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("VERİLER ALINAMIYOR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // ApiConfig.baseUrl is static, so it is put back even when an assertion fails.
            ApiConfig.baseUrl = address;
        }
    }

    @Test
    public void serverErrorShowsDialogWhoseButtonsReturnToMainScreen() throws Exception {
        server.failing = true;
        start(Xvakitler.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("VERİLER ALINAMIYOR", shadowOf(dialog).getTitle().toString());
        // The positive button must start MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void gpsSwitchFindsPlaceAndContinueStoresIt() throws Exception {
        start(MainActivity.class);
        gpsAt(41.01, 28.97);
        Activity location = follow();
        Switch gps = location.findViewById(R.id.sw_otomatikvakit);
        // With a fix at 41.01, 28.97, switching GPS on fills the label with country, city and
        // district and turns the list button into "Devam Et".
        gps.setChecked(true);
        idle();
        assertTrue(gps.isChecked());
        assertEquals("TÜRKİYE-İSTANBUL-İSTANBUL", text(location, R.id.tv_gpssehri));
        assertEquals("Devam Et", text(location, R.id.tv_kendinsec));
        click(location, R.id.tv_kendinsec);
        MainActivity main = (MainActivity) follow();
        Geciskonum1 left = (Geciskonum1) location;
        // After continuing, the location screen's handler must hold no pending locationPoller, so
        // polling stops once the screen is left.
        assertFalse(left.handler.hasCallbacks(left.locationPoller));
        assertEquals("9541", new PrefStore().loadQuickLocation(main)[5]);
        assertTrue(text(main, R.id.textView_il_tarih).startsWith("İSTANBUL - "));
    }

    @Test
    public void gpsSwitchWithoutPermissionTurnsBackOff() throws Exception {
        start(MainActivity.class);
        Activity location = follow();
        Switch gps = location.findViewById(R.id.sw_otomatikvakit);
        // With no gpsAt call before, the switch must flip back off, AppState.gpsEnabled stays
        // false and the list button keeps its text.
        gps.setChecked(true);
        idle();
        assertFalse(gps.isChecked());
        assertFalse(AppState.gpsEnabled);
        assertEquals("Listeden Seçin", text(location, R.id.tv_kendinsec));
    }
}

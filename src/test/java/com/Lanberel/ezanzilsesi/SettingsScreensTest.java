/*
 * Tests the settings screens: the monthly list, the Ayarlar hub with its network check and
 * force-notification switch, the on-time and early notification screens with the Sesler sound
 * picker and the Dakikalar minutes editor, the dua player and the Zilsesi ringtone writer. Most
 * tests run the main screen's first start so the tables exist, then start screens directly and
 * follow the intents they start. Results are read back from the views, PrefStore, AppState and the
 * alarm manager shadow. MediaStoreProvider is registered under the media store authority so that a
 * written ringtone can be inserted and read back.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import prayer.AppState;
import prayer.PrefStore;

public class SettingsScreensTest extends AppTestBase {
    /** The media store of the device, as far as the ringtone screen uses it. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        final java.util.List<android.content.ContentValues> rows = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries give no cursor, and updates and deletes change nothing; only insert and openFile
         * keep state.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return "audio/ogg"; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            // The id is the new row count, e.g. the first insert gives id 1, which openFile maps
            // back to index 0.
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = new File(rows.get((int) android.content.ContentUris.parseId(uri) - 1).getAsString(android.provider.MediaStore.MediaColumns.DATA));
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The main screen's first start, which makes the tables the settings screens read. */
    static void firstStart() throws Exception {
        start(MainActivity.class);
        // Takes the intent issued by the first start so that later nextStarted() calls see only
        // the screens under test.
        nextStarted();
    }

    /**
     * Shadow of the alarm manager, used to read the next scheduled alarm.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void monthlyListShowsEveryStoredDayAndHighlightsToday() throws Exception {
        MainScreenTest.pickKadikoy();
        Aylikliste list = start(Aylikliste.class);
        ViewGroup rows = list.findViewById(R.id.lnr_imsakiye_liste);
        // One list row per stored day, 30 after the pick.
        assertEquals(30, rows.getChildCount());
        // Today's row is found by its date text in the default locale's day name; it must have a
        // ColorDrawable background of 0xFF0000FF and a Hijri day, while the first row has no
        // background.
        String today = new SimpleDateFormat("dd.MM.yyyy EEEE").format(new Date());
        View todayRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.TextView_imsk_trh)).getText().toString().equals(today)) todayRow = rows.getChildAt(i);
        }
        assertNotNull(todayRow);
        assertEquals(0xFF0000FF, ((ColorDrawable) todayRow.getBackground()).getColor());
        assertTrue(((TextView) todayRow.findViewById(R.id.TextView_imsk_trh_hicri)).getText().toString().matches("\\d+ \\S+"));
        assertNull(rows.getChildAt(0).getBackground());

        // a stored date in another pattern is shown as it is, without a Hijri day
        AppState.database.execSQL("INSERT INTO ezan_tbl (kimlikno, tarih) VALUES (?, ?)", new Object[]{"31", "2026-12-16"});
        // The inserted row is expected at index 30, after the 30 stored days.
        View odd = ((ViewGroup) start(Aylikliste.class).findViewById(R.id.lnr_imsakiye_liste)).getChildAt(30);
        assertEquals("2026-12-16", ((TextView) odd.findViewById(R.id.TextView_imsk_trh)).getText().toString());
        assertEquals("", ((TextView) odd.findViewById(R.id.TextView_imsk_trh_hicri)).getText().toString());
    }

    @Test
    public void settingsOpenLocationOnlyWithNetwork() throws Exception {
        firstStart();
        Ayarlar settings = start(Ayarlar.class);
        click(settings, R.id.buttonvakitler);
        // With a network the location button opens Geciskonum1; once the active network is null it
        // only toasts, while the notification buttons still open their screens.
        assertEquals(Geciskonum1.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(settings, R.id.buttonvakitler);
        assertTrue(toast().startsWith("İnternet  Yok!"));
        click(settings, R.id.button_bildirimler);
        assertEquals(Bildirim.class.getName(), nextStarted().getComponent().getClassName());
        click(settings, R.id.buttononcesibildirim);
        assertEquals(Bildirim_once.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forceNotificationSwitchStoresFlagAndRearmsAlarm() throws Exception {
        firstStart();
        Ayarlar settings = start(Ayarlar.class);
        Switch force = settings.findViewById(R.id.swc_bildirimzorla);
        // The switch starts on. Turning it off clears the general flag and re-arms the next alarm
        // as an exact alarm allowed while idle, with no AlarmClockInfo.
        assertTrue(force.isChecked());
        force.setChecked(false);
        idle();
        assertFalse(new PrefStore().isGeneralFlagSet());
        ShadowAlarmManager.ScheduledAlarm exact = alarms().peekNextScheduledAlarm();
        assertNull(exact.getAlarmClockInfo());
        assertTrue(exact.isAllowWhileIdle());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BİLDİRİME ÖNCELİK VERME AYARI KAPALI", shadowOf(warning).getTitle().toString());
        // The warning dialog's positive button turns the switch back on, sets the flag and re-arms
        // the alarm with AlarmClockInfo again.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(force.isChecked());
        assertTrue(new PrefStore().isGeneralFlagSet());
        assertNotNull(alarms().peekNextScheduledAlarm().getAlarmClockInfo());
    }

    @Test
    public void notificationSwitchesStoreFlagsAndShowSoundRows() throws Exception {
        firstStart();
        Bildirim screen = start(Bildirim.class);
        // first-run defaults: every time but güneş on, güneş with sound 3
        assertTrue(((Switch) screen.findViewById(R.id.sw_imsak)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.sw_gunes)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.gunes_ses_lyt).getVisibility());
        assertEquals("Kısa Uyarı >", text(screen, R.id.b_tv_gunes));
        ((Switch) screen.findViewById(R.id.sw_gunes)).setChecked(true);
        ((Switch) screen.findViewById(R.id.sw_aksam)).setChecked(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gunes_ses_lyt).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.aksam_ses_lyt).getVisibility());
        Bildirim again = start(Bildirim.class);
        assertTrue(((Switch) again.findViewById(R.id.sw_gunes)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.sw_aksam)).isChecked());
        assertTrue(AppState.alarmSettings.gunesEnabled);
    }

    @Test
    public void soundPickedInSeslerIsShownByBildirim() throws Exception {
        firstStart();
        Bildirim screen = start(Bildirim.class);
        click(screen, R.id.b_tv_ogle);
        Intent toSounds = nextStarted();
        // The öğle row sends vakitkodu 2 and oncemi false to Sesler, which lists 17 sounds whose
        // view ids are their sound numbers.
        assertEquals(2, toSounds.getIntExtra("vakitkodu", -1));
        assertFalse(toSounds.getBooleanExtra("oncemi", true));
        Sesler sounds = start(toSounds, Sesler.class);
        assertEquals(17, ((ViewGroup) sounds.findViewById(R.id.lyt_ses_analyt)).getChildCount());
        // Picking sound 4 colours it red, shows its icon and plays the raw resource "ses4", looked
        // up by name; Tamam returns to Bildirim showing that sound's name.
        click(sounds, 4);
        assertEquals(Color.RED, ((TextView) sounds.findViewById(4)).getCurrentTextColor());
        assertEquals(View.VISIBLE, sounds.soundIcons[4].getVisibility());
        assertTrue(sounds.player.isPlaying());
        assertEquals(sounds.getResources().getIdentifier("ses4", "raw", sounds.getPackageName()), shadowOf(sounds.player).getSourceResId());
        click(sounds, R.id.button_ses_tamam);
        Bildirim back = (Bildirim) follow();
        assertEquals("Rast Ezanı >", text(back, R.id.b_tv_ogle));
    }

    @Test
    public void earlyAlarmSoundAndMinutesComeBackToBildirimOnce() throws Exception {
        firstStart();
        Bildirim_once screen = start(Bildirim_once.class);
        // first-run defaults: imsak off, the others on, sound 3, 45 minutes
        assertFalse(((Switch) screen.findViewById(R.id.sw_imsak)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aksam_dses_lyt).getVisibility());
        assertEquals("45 >", text(screen, R.id.b_dtv_aksam));
        click(screen, R.id.b_tv_aksam);
        Intent toSounds = nextStarted();
        // The early screen sends oncemi true; picking sound 12 changes only akşam's label to
        // "Bip", and öğle keeps "Kısa Uyarı".
        assertTrue(toSounds.getBooleanExtra("oncemi", false));
        Sesler sounds = start(toSounds, Sesler.class);
        click(sounds, 12);
        click(sounds, R.id.button_ses_tamam);
        Bildirim_once back = (Bildirim_once) follow();
        assertEquals("Bip >", text(back, R.id.b_tv_aksam));
        assertEquals("Kısa Uyarı >", text(back, R.id.b_tv_ogle));

        click(back, R.id.b_dtv_aksam);
        Dakikalar minutes = (Dakikalar) follow();
        assertEquals("45", text(minutes, R.id.tv_dk));
        // One decrease gives 44; fifty increases would reach 94 but stop at 90, and Tamam carries
        // 90 back to akşam only, leaving öğle at 45.
        click(minutes, R.id.img_azalt);
        assertEquals("44", text(minutes, R.id.tv_dk));
        for (int i = 0; i < 50; i++) minutes.findViewById(R.id.img_artir).performClick();
        assertEquals("90", text(minutes, R.id.tv_dk));
        click(minutes, R.id.button_dk_tamam);
        Bildirim_once last = (Bildirim_once) follow();
        assertEquals("90 >", text(last, R.id.b_dtv_aksam));
        assertEquals("45 >", text(last, R.id.b_dtv_ogle));
    }

    @Test
    public void minutesStopAtOneAndCode99Leaves() throws Exception {
        firstStart();
        // loadExtraAlarmSettings() runs before Dakikalar is started directly with vakitkodu 0;
        // fifty decreases then stop at 1.
        new PrefStore().loadExtraAlarmSettings();
        Dakikalar minutes = start(new Intent(app(), Dakikalar.class).putExtra("vakitkodu", 0), Dakikalar.class);
        for (int i = 0; i < 50; i++) minutes.findViewById(R.id.img_azalt).performClick();
        assertEquals("1", text(minutes, R.id.tv_dk));
        // An unknown code, 99, makes the screen finish at once and show the error toast.
        Dakikalar wrong = start(new Intent(app(), Dakikalar.class).putExtra("vakitkodu", 99), Dakikalar.class);
        assertTrue(wrong.isFinishing());
        assertEquals("Bir hata meydana geldi. Lütfen işlemi tekrarlayın.", toast());
    }

    @Test
    public void duaPlaysItsSound() {
        Ezanduasi dua = start(Ezanduasi.class);
        click(dua, R.id.button_ezanduasi);
        // The dua button plays the raw resource ses16.
        assertTrue(dua.mediaPlayer.isPlaying());
        assertEquals(R.raw.ses16, shadowOf(dua.mediaPlayer).getSourceResId());
    }

    @Test
    public void ringtoneNeedsWriteSettingsPermission() {
        Zilsesi ring = start(Zilsesi.class);
        // The warning dialog opens on start; ezn2 plays ses14, and with the static
        // Zilsesi.settingsGranted false, setting a ringtone only shows the permission toast.
        assertEquals("LÜTFEN DİKKAT !!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(ring, R.id.button_ezn2);
        assertEquals(R.raw.ses14, shadowOf(ring.player).getSourceResId());
        click(ring, R.id.imageView_seskes);
        Zilsesi.settingsGranted = false;
        click(ring, R.id.button_zil);
        assertTrue(toast().startsWith("Cihazınızda Zil Sesi Ayarlanmasına izin verilmediği"));
    }

    @Test
    public void ringtoneIsWrittenAndSetAsAlarmSound() throws Exception {
        // Registers MediaStoreProvider under MediaStore.AUTHORITY so the screen's inserts and file
        // reads go through it.
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        Zilsesi ring = start(Zilsesi.class);
        Zilsesi.settingsGranted = true;
        click(ring, R.id.button_ezn1);
        assertEquals(R.raw.ses13, shadowOf(ring.player).getSourceResId());
        // a file where the folder should be: nothing is written and no success is shown
        File blocked = new File(Environment.getExternalStorageDirectory(), "media");
        assertTrue(blocked.createNewFile());
        click(ring, R.id.button_alarm);
        // With a plain file named "media" in the way, the write is expected to fail with no toast;
        // after the file is deleted the same click must succeed.
        assertNull(toast());
        assertTrue(blocked.delete());
        click(ring, R.id.button_alarm);
        File written = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/EzanSesAlarm.mp3");
        // The written file must be as long as raw ses13, and a default alarm ringtone URI must be
        // set.
        assertEquals(ring.getResources().openRawResourceFd(R.raw.ses13).getLength(), written.length());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(ring, RingtoneManager.TYPE_ALARM));
        assertTrue(toast().startsWith("Alarm sesi ayarlandı."));
        // settingsGranted is static, so it is put back to false after the test.
        Zilsesi.settingsGranted = false;
    }
}

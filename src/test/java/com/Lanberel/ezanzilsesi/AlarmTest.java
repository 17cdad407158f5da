/*
 * Robolectric tests of the alarm path. Each test picks KADIKÖY through MainScreenTest and moves
 * the local clock to a minute set against a stored time. It then sends an AlarmBroadcast and
 * checks the armed alarms, the posted notification, the media player and the widgets. armed()
 * reads the shadow AlarmManager and posted() reads the shadow NotificationManager, so assertions
 * see exactly what the receiver scheduled and posted.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Map;
import java.util.TreeMap;

import prayer.AppState;
import prayer.PrefStore;

public class AlarmTest extends AppTestBase {
    /** Robolectric's widget host, which leaves out the update of every widget of a provider. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    static void alarmFires() {
        // The receiver runs only when the main looper is idled, so the state is settled before any
        // assertion.
        app().sendBroadcast(new Intent(app(), AlarmBroadcast.class));
        idle();
    }

    /** The armed alarms by request code: true for an alarm clock, false for an exact alarm. */
    static Map<Integer, Boolean> armed() {
        // TreeMap keeps codes sorted; when two alarms share a request code, the one listed last
        // wins.
        Map<Integer, Boolean> codes = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm set with AlarmClockInfo counts as an alarm clock; any other scheduled alarm
            // counts as exact.
            codes.put(shadowOf(alarm.operation).getRequestCode(), alarm.getAlarmClockInfo() != null);
        }
        return codes;
    }

    static Notification posted() {
        java.util.List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification posted, or null when none was.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static String line(Notification notification, int id) {
        // Inflates the notification's content RemoteViews so a line can be read by its view id.
        View view = notification.contentView.apply(app(), null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks KADIKÖY, then sets the clock to minutes past the given stored time (HH:mm). */
    static void at(String hhmm, int minutes) throws Exception {
        String[] parts = hhmm.split(":");
        // Example: "17:40" with -45 gives 1015 minutes, so the clock is set to 16:55. A total past
        // midnight or below zero still lands on the right minute, because clockAt folds its offset
        // into plus or minus 12 hours.
        int total = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) + minutes;
        clockAt(total / 60, total % 60);
    }

    @Test
    public void broadcastArmsTheRemainingTimesRemindersAndRefresh() throws Exception {
        MainScreenTest.pickKadikoy();
        // With the clock at 00:30, every request code from 310 to 322 must be armed as an alarm
        // clock.
        clockAt(0, 30);
        alarmFires();
        Map<Integer, Boolean> codes = armed();
        for (int code = 310; code <= 322; code++) {
            assertEquals("slot " + code, Boolean.TRUE, codes.get(code));
        }
        assertNotNull(AppState.reminderTimes);
    }

    @Test
    public void onlyTimesStillAheadAreArmedAsExactAlarmsWithoutForceFlag() throws Exception {
        MainScreenTest.pickKadikoy();
        // With the general flag off and the clock one minute past güneş, codes 316, 317 and 310
        // must stay unarmed. Codes 318, 321 and 322 must be armed as exact alarms.
        new PrefStore().saveGeneralFlag(false);
        at(AppState.dayData.gunes, 1);
        alarmFires();
        Map<Integer, Boolean> codes = armed();
        assertNull(codes.get(316));
        assertNull(codes.get(317));
        assertEquals(Boolean.FALSE, codes.get(318));
        assertEquals(Boolean.FALSE, codes.get(321));
        assertNull(codes.get(310));
        assertEquals(Boolean.FALSE, codes.get(322));
    }

    @Test
    public void timeWithAlarmOnPostsNotificationAndSoundOncePerMinute() throws Exception {
        MainScreenTest.pickKadikoy();
        String ogle = AppState.dayData.ogle;
        // At the exact öğle minute the notification names the place and the time, and the player
        // plays ogleSoundRes.
        at(ogle, 0);
        alarmFires();
        Notification notification = posted();
        assertNotNull(notification);
        assertEquals("Ezan Vakti (KADIKÖY)", line(notification, R.id.message));
        assertEquals("Öğle Vaktine Girildi! (" + ogle + ")", line(notification, R.id.date));
        assertTrue(AppState.mediaPlayer.isPlaying());
        assertEquals(AppState.alarmSettings.ogleSoundRes, shadowOf(AppState.mediaPlayer).getSourceResId());
        android.media.MediaPlayer first = AppState.mediaPlayer;
        // A second fire in the same minute must leave the same MediaPlayer in AppState, so the
        // sound does not start twice.
        alarmFires();
        assertSame(first, AppState.mediaPlayer);
    }

    @Test
    public void reminderTimePostsReminderWithMinutes() throws Exception {
        MainScreenTest.pickKadikoy();
        // Forty-five minutes before akşam must match that time's early-alarm minute, giving the
        // "(45 dk)" reminder text.
        at(AppState.dayData.aksam, -45);
        alarmFires();
        Notification notification = posted();
        assertEquals("Hatırlatma (KADIKÖY)", line(notification, R.id.message));
        assertEquals("Akşam Vakti Yaklaştı! (45 dk)", line(notification, R.id.date));
    }

    @Test
    public void timeWithAlarmOffPostsNothing() throws Exception {
        MainScreenTest.pickKadikoy();
        // With güneş's alarm off after pickKadikoy, its minute must post nothing and create no
        // player.
        at(AppState.dayData.gunes, 0);
        alarmFires();
        assertNull(posted());
        assertNull(AppState.mediaPlayer);
    }

    @Test
    public void bootArmsTheAlarm() throws Exception {
        SettingsScreensTest.firstStart();
        // Clears what firstStart scheduled, so code 775 can only come from the boot receiver.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().clear();
        new BootUpReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Boolean.TRUE, armed().get(775));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void widgetsShowStartTextThenTheTimesWithCurrentHighlighted() throws Exception {
        // placed on a fresh install, before any screen was opened: each provider is enabled
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Widgets placed before any screen was opened show the start text, and code 111 is armed
        // as an exact alarm.
        int ana = widgets.createWidget(Ana_AppWidget.class, R.layout.ana__app_widget);
        int bes = widgets.createWidget(BesVakitAppWidget.class, R.layout.bes_vakit_app_widget);
        int yatay = widgets.createWidget(BesVakitAppWidgetYatay.class, R.layout.bes_vakit_app_widgetyatay);
        assertEquals("WIDGET BAŞLAT", ((TextView) widgets.getViewFor(ana).findViewById(R.id.appwidget_text)).getText().toString());
        assertEquals("WIDGET BAŞLAT - Aktifleştirmek İçin Dokunun ", ((TextView) widgets.getViewFor(yatay).findViewById(R.id.appwidget_text)).getText().toString());
        assertEquals(Boolean.FALSE, armed().get(111));
        // onEnabled is called by hand on the two five-time providers, and this must arm codes 775
        // and 772 as alarm clocks.
        new BesVakitAppWidget().onEnabled(app());
        new BesVakitAppWidgetYatay().onEnabled(app());
        assertEquals(Boolean.TRUE, armed().get(775));
        assertEquals(Boolean.TRUE, armed().get(772));

        MainScreenTest.pickKadikoy();

        // One minute after ikindi the current time is ikindi. The five-time widget keeps imsak in
        // its first row, colours ap_wgt_lyt4 white and leaves ap_wgt_lyt3 at 0, and the main
        // widget shows akşam as the next time.
        at(AppState.dayData.ikindi, 1);
        alarmFires();
        View five = widgets.getViewFor(bes);
        assertEquals(AppState.dayData.imsak, ((TextView) five.findViewById(R.id.appwidget_text1)).getText().toString());
        assertEquals("Şimdi\nİkindi Vakti (KADIKÖY)", ((TextView) five.findViewById(R.id.appwidget_text)).getText().toString());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) five.findViewById(R.id.ap_wgt_lyt4).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) five.findViewById(R.id.ap_wgt_lyt3).getBackground()).getColor());
        assertEquals("Akşam " + AppState.dayData.aksam, ((TextView) widgets.getViewFor(ana).findViewById(R.id.appwidget_text2)).getText().toString());
        assertEquals("Şimdi  İkindi  Vakti (KADIKÖY)", ((TextView) widgets.getViewFor(yatay).findViewById(R.id.appwidget_text)).getText().toString());
    }
}

/*
 * Receives scheduled alarm broadcasts and, for each one, reloads stored prayer times and settings,
 * posts a notification with sound for the prayer time or reminder that is due, re-arms the day's
 * remaining alarms and redraws any placed home-screen widgets. onReceive stores the Context,
 * ensures the channel, then refresh runs createTables, the PrefStore loads, VakitBilgiGetir to
 * pick the due key, scheduleCurrentPrayer and scheduleDay, in that order. State is shared through
 * static AppState fields (dayData, alarmSettings, reminderTimes, mediaPlayer, appContext) and
 * through this receiver's context field, so every method that reads context needs onReceive to
 * have run first. Each alarm targets this same receiver, and a 01:03 alarm for the next day keeps
 * the cycle going.
 */
package com.Lanberel.ezanzilsesi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import prayer.AppState;
import prayer.PrefStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmBroadcast extends BroadcastReceiver {
    /**
     * Used twice: as the display name of the channel and as the channel id first given to
     * NotificationCompat.Builder in showPrayerNotification, which setChannelId later replaces with
     * CHANNEL_ID on Android O and later.
     */
    String CHANNEL_NAME = "BildirimKanali";
    /**
     * Id of the channel created in both createChannel and showPrayerNotification; because both use
     * the same id and importance, both calls describe a single channel.
     */
    String CHANNEL_ID = "com.lanberel.ezanvaktinamazzamani.3";
    int year = 2025;
    /**
     * Set at the start of onReceive and read by every widget, notification and alarm helper; on an
     * instance that has not yet received a broadcast it is still null.
     */
    Context context;
    Intent intent;
    Notification serviceNotification;

    /**
     * Per-instance guard for ensureChannel, so channel setup runs at most once for this receiver
     * object.
     */
    private boolean servicedeneme = false;

    /**
     * Only createTables is called on this instance, at the start of each refresh.
     */
    MainActivity main = new MainActivity();
    PrefStore pref = new PrefStore();
    /**
     * Supplies the due key (VakitBilgiGetir), the current prayer name and second widget line
     * (VakitsonrakiVakit), tomorrow's date string and date-time parsing.
     */
    PrayerTimeManager prayerManager = new PrayerTimeManager();
    /**
     * Key of what is due now, set from VakitBilgiGetir in refresh. Plain keys such as "öğle" lead
     * to a notification showing the clock time; keys with a trailing "o" such as "öğleo" lead to a
     * reminder showing the offset. An empty string means nothing is announced.
     */
    String sonvakit = "";

    /**
     * NotificationChannel exists only from Android O, hence the SDK check before createChannel.
     */
    private void ensureChannel() {
        if (servicedeneme) return;
        servicedeneme = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    //******************************************
    //************ WİDGET GÜNCELLEMELERİ *******
    //******************************************
    private void bes_vakit_widget_guncelle() {
        // Redraws the vertical five-times widget. Returns without drawing when no day is loaded or
        // yatsı is empty; refresh checks only imsak, so this guard still matters.
        if (AppState.dayData == null) return;
        if (AppState.dayData.yatsi.equals("")) return;
        // vakit[0] is the name of the current prayer; it must equal one of the switch labels below
        // exactly, Turkish dotted and accented letters included, for a row to be highlighted.
        String[] vakit = prayerManager.VakitsonrakiVakit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bes_vakit_app_widget);
        ComponentName watchWidget = new ComponentName(context, BesVakitAppWidget.class);
        remoteViews.setTextViewText(R.id.appwidget_text, "Şimdi" + "\n" + vakit[0] + " Vakti (" + AppState.dayData.city + ")");
        remoteViews.setTextViewText(R.id.appwidget_text1, AppState.dayData.imsak);
        remoteViews.setTextViewText(R.id.appwidget_text2, AppState.dayData.gunes);
        remoteViews.setTextViewText(R.id.appwidget_text3, AppState.dayData.ogle);
        remoteViews.setTextViewText(R.id.appwidget_text4, AppState.dayData.ikindi);
        remoteViews.setTextViewText(R.id.appwidget_text5, AppState.dayData.aksam);
        remoteViews.setTextViewText(R.id.appwidget_text6, AppState.dayData.yatsi);
        // Every row is first reset to white text on a transparent background (colour 0), so after
        // the switch only the current prayer's row is highlighted, or none when vakit[0] matches
        // no label.
        remoteViews.setTextColor(R.id.appwidget_text1, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text2, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text3, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text4, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text5, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text6, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl1, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl2, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl3, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl4, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl5, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl6, Color.WHITE);
        remoteViews.setInt(R.id.ap_wgt_lyt1, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt2, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt3, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt4, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt5, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt6, "setBackgroundColor", 0);
        // Rows 1 to 6 follow the order the texts were filled above: imsak, güneş, öğle, ikindi,
        // akşam, yatsı. The matching row gets green text on a white background.
        switch (vakit[0]) {
            case "İmsak":
                remoteViews.setTextColor(R.id.appwidget_text1, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl1, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt1, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Güneş":
                remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl2, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt2, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Öğle":
                remoteViews.setTextColor(R.id.appwidget_text3, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl3, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt3, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "İkindi":
                remoteViews.setTextColor(R.id.appwidget_text4, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl4, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt4, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Akşam":
                remoteViews.setTextColor(R.id.appwidget_text5, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl5, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt5, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Yatsı":
                remoteViews.setTextColor(R.id.appwidget_text6, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl6, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt6, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
        }
        // Updating by ComponentName applies these views to every placed instance of this provider
        // at once.
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    }

    /**
     * Same drawing as the vertical widget, for the horizontal layout and provider; only the header
     * differs, keeping the prayer name on one line between double spaces instead of after a line
     * break.
     */
    private void bes_vakit_widget_YATAY_guncelle() {
        if (AppState.dayData == null) return;
        if (AppState.dayData.yatsi.equals("")) return;
        String[] vakit = prayerManager.VakitsonrakiVakit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bes_vakit_app_widgetyatay);
        ComponentName watchWidget = new ComponentName(context, BesVakitAppWidgetYatay.class);
        remoteViews.setTextViewText(R.id.appwidget_text, "Şimdi  " + vakit[0] + "  Vakti (" + AppState.dayData.city + ")");
        remoteViews.setTextViewText(R.id.appwidget_text1, AppState.dayData.imsak);
        remoteViews.setTextViewText(R.id.appwidget_text2, AppState.dayData.gunes);
        remoteViews.setTextViewText(R.id.appwidget_text3, AppState.dayData.ogle);
        remoteViews.setTextViewText(R.id.appwidget_text4, AppState.dayData.ikindi);
        remoteViews.setTextViewText(R.id.appwidget_text5, AppState.dayData.aksam);
        remoteViews.setTextViewText(R.id.appwidget_text6, AppState.dayData.yatsi);

        remoteViews.setTextColor(R.id.appwidget_text1, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text2, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text3, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text4, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text5, Color.WHITE);
        remoteViews.setTextColor(R.id.appwidget_text6, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl1, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl2, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl3, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl4, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl5, Color.WHITE);
        remoteViews.setTextColor(R.id.ap_wgt_lbl6, Color.WHITE);
        remoteViews.setInt(R.id.ap_wgt_lyt1, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt2, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt3, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt4, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt5, "setBackgroundColor", 0);
        remoteViews.setInt(R.id.ap_wgt_lyt6, "setBackgroundColor", 0);
        switch (vakit[0]) {
            case "İmsak":
                remoteViews.setTextColor(R.id.appwidget_text1, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl1, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt1, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Güneş":
                remoteViews.setTextColor(R.id.appwidget_text2, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl2, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt2, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Öğle":
                remoteViews.setTextColor(R.id.appwidget_text3, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl3, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt3, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "İkindi":
                remoteViews.setTextColor(R.id.appwidget_text4, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl4, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt4, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Akşam":
                remoteViews.setTextColor(R.id.appwidget_text5, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl5, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt5, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
            case "Yatsı":
                remoteViews.setTextColor(R.id.appwidget_text6, Color.parseColor("#06983E"));
                remoteViews.setTextColor(R.id.ap_wgt_lbl6, Color.parseColor("#06983E"));
                remoteViews.setInt(R.id.ap_wgt_lyt6, "setBackgroundColor", Color.parseColor("#ffffff"));
                break;
        }
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // ctx is kept in a field because every helper reads this.context. AppState.appContext keeps
        // the first context it was given.
        context = ctx;
        this.intent = intent;
        if (AppState.appContext == null) AppState.appContext = context;

        // Channel setup runs before refresh, which is where a notification may be posted.
        ensureChannel();
        refresh();
    }

    private void scheduleCurrentPrayer() {
        // Nothing is posted when no key is due. Each case checks its own enabled flag in
        // AppState.alarmSettings, so a disabled prayer or reminder is skipped silently, and a key
        // not listed here also posts nothing.
        if (sonvakit.equals("")) return;
        switch (sonvakit) {
            case "imsak":
                if (AppState.alarmSettings.imsakEnabled) {
                    String baslik = "İmsak";
                    String icerikText = AppState.dayData.imsak;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.imsakSoundRes);
                }
                break;
            case "güneş":
                if (AppState.alarmSettings.gunesEnabled) {
                    String baslik = "Güneş";
                    String icerikText = AppState.dayData.gunes;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.gunesSoundRes);
                }
                break;
            case "öğle":
                if (AppState.alarmSettings.ogleEnabled) {
                    String baslik = "Öğle";
                    String icerikText = AppState.dayData.ogle;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.ogleSoundRes);
                }
                break;
            case "ikindi":
                if (AppState.alarmSettings.ikindiEnabled) {
                    String baslik = "İkindi";
                    String icerikText = AppState.dayData.ikindi;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.ikindiSoundRes);
                }
                break;
            // Reminder case: the body shows the configured offset, so an offset of 15 becomes "15
            // dk", and isHatirlatma is true so the text says the time is approaching rather than
            // arrived.
            case "akşamo":
                if (AppState.alarmSettings.aksamExtraEnabled) {
                    String baslik = "Akşam";
                    String icerikText = AppState.alarmSettings.aksamExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.aksamExtraSoundRes);
                }
                break;
            case "akşam":
                if (AppState.alarmSettings.aksamEnabled) {
                    String baslik = "Akşam";
                    String icerikText = AppState.dayData.aksam;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.aksamSoundRes);
                }
                break;
            case "yatsı":
                if (AppState.alarmSettings.yatsiEnabled) {
                    String baslik = "Yatsı";
                    String icerikText = AppState.dayData.yatsi;
                    showPrayerNotification(baslik, icerikText, false, AppState.alarmSettings.yatsiSoundRes);
                }
                break;
            case "öğleo":
                if (AppState.alarmSettings.ogleExtraEnabled) {
                    String baslik = "Öğle";
                    String icerikText = AppState.alarmSettings.ogleExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.ogleExtraSoundRes);
                }
                break;
            case "ikindio":
                if (AppState.alarmSettings.ikindiExtraEnabled) {
                    String baslik = "İkindi";
                    String icerikText = AppState.alarmSettings.ikindiExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.ikindiExtraSoundRes);
                }
                break;
            case "imsako":
                if (AppState.alarmSettings.imsakExtraEnabled) {
                    String baslik = "İmsak";
                    String icerikText = AppState.alarmSettings.imsakExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.imsakExtraSoundRes);
                }
                break;
            case "güneşo":
                if (AppState.alarmSettings.gunesExtraEnabled) {
                    String baslik = "Güneşin Doğma";
                    String icerikText = AppState.alarmSettings.gunesExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.gunesExtraSoundRes);
                }
                break;
            case "yatsıo":
                if (AppState.alarmSettings.yatsiExtraEnabled) {
                    String baslik = "Yatsı";
                    String icerikText = AppState.alarmSettings.yatsiExtraOffset + " dk";
                    showPrayerNotification(baslik, icerikText, true, AppState.alarmSettings.yatsiExtraSoundRes);
                }
                break;
        }

        // Ezan vakitleri için burada ek bir işlem yapılmıyor
        switch (sonvakit) {
            case "öğle":
                break;
            case "ikindi":
                break;
            case "akşam":
                break;
            case "yatsı":
                break;
            case "imsak":
                break;
        }
    }

    private void showPrayerNotification(String baslik, String zaman, boolean isHatirlatma, int sound) {

        // The current time formatted as HH:mm, e.g. 05:12, is compared with dayData.lastUpdate; an
        // equal value stops the method before any notification or sound. dayData is used without a
        // null check here; the only caller is reached through refresh, which has already returned
        // on a null dayData.
        Date now = new Date();
        String simdi = new SimpleDateFormat("HH:mm").format(now);

        // Eğer bu vakit zaten gösterilmişse, tekrar gösterilmesin
        String son = AppState.dayData.lastUpdate;
        if (simdi.equals(son)) return;

        // Yeni vakti kaydet (bir sonraki çağrıda karşılaştırmak için)
        pref.updateLastUpdate(simdi);


        // Intent'leri oluştur
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // The back stack holds any parents declared for MainActivity and then MainActivity itself,
        // which is what a tap on the notification opens.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notifyIntent);

        // PendingIntent oluştur
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder starts with CHANNEL_NAME as its channel id; on Android O and later
        // setChannelId below swaps in CHANNEL_ID before build.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_NAME);

        // RemoteViews oluştur
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // Falls back to an empty city, giving e.g. "Ezan Vakti ()".
        String sehirAdi = AppState.dayData != null && AppState.dayData.city != null ? AppState.dayData.city : "";

        // isHatirlatma picks the wording: reminders say the time is approaching and show the
        // offset passed as zaman, while prayer-time notifications say it has begun and show the
        // clock time.
        if (isHatirlatma) {
            remoteViews.setTextViewText(R.id.message, "Hatırlatma (" + sehirAdi + ")");
            remoteViews.setTextViewText(R.id.date, baslik + " Vakti Yaklaştı! (" + zaman + ")");
        } else {
            remoteViews.setTextViewText(R.id.message, "Ezan Vakti (" + sehirAdi + ")");
            remoteViews.setTextViewText(R.id.date, baslik + " Vaktine Girildi! (" + zaman + ")");
        }


// Notification builder ayarları
        notification.setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true);

// RemoteViews'i ata
        notification.setContent(remoteViews);
        notification.setContentIntent(contentIntent);

// Android O ve üzeri için kanal oluştur
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating createNotificationChannel with an id that already exists does not create a
            // second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            notification.setChannelId(CHANNEL_ID);
        }

// Bildirim flags'ini ayarla ve bildirimi göster
        Notification posted = notification.build();
        // These flags live on the built Notification, not the builder, so they are added after
        // build; FLAG_NO_CLEAR keeps the entry from being removed by clear-all.
        posted.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;
        // The fixed id 2003 makes each new prayer or reminder notification replace the previous
        // one instead of stacking.
        notificationManager.notify(2003, posted);

        // MediaPlayer.create returns either an already prepared player or null. prepare then
        // throws in both cases, and the catch absorbs it. A null result is retried once. If that
        // also fails, the method returns without sound instead of crashing on start. An earlier
        // player is released first.
        if (AppState.mediaPlayer != null) AppState.mediaPlayer.release();
        AppState.mediaPlayer = MediaPlayer.create(context, sound);
        try {
            AppState.mediaPlayer.prepare();
        } catch (Exception ignored) {
        }
        if (AppState.mediaPlayer == null) {
            AppState.mediaPlayer = MediaPlayer.create(context, sound);
            try {
                AppState.mediaPlayer.prepare();
            } catch (Exception ignored) {
            }
            if (AppState.mediaPlayer == null) return; //ses yine oynatılmazsa uygulamıyı çökmesini engellemek için
        }
        // Reached only with a non-null player, so start plays the sound resource chosen by the
        // caller.
        AppState.mediaPlayer.start();
    }

    private void scheduleDay() {
        // Each alarm is today's dd.MM.yyyy date plus a stored HH:mm time, and only times still
        // ahead of now are armed; a broadcast after öğle, for example, re-arms only ikindi, akşam
        // and yatsı among the prayer alarms.
        Date bugun = new Date();
        String tarih = (new SimpleDateFormat("dd.MM.yyyy")).format(bugun);

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.imsak))) {
            // The appended ":03" is ignored when string_vakit_zamanlama parses with the pattern
            // dd.MM.yyyy HH:mm, because DateFormat.parse(String) stops once the pattern is
            // matched; "dd.MM.yyyy 12:45:03" schedules for 12:45:00. Codes 316 to 321 give each
            // prayer its own PendingIntent, so rescheduling one replaces only that alarm.
            string_vakit_zamanlama(tarih + " " + AppState.dayData.imsak + ":03", 316);
        }

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.gunes))) {
            string_vakit_zamanlama(tarih + " " + AppState.dayData.gunes + ":03", 317);
        }

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.ogle))) {
            string_vakit_zamanlama(tarih + " " + AppState.dayData.ogle + ":03", 318);
        }

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.ikindi))) {
            string_vakit_zamanlama(tarih + " " + AppState.dayData.ikindi + ":03", 319);
        }

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.aksam))) {
            string_vakit_zamanlama(tarih + " " + AppState.dayData.aksam + ":03", 320);
        }

        if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.dayData.yatsi))) {
            string_vakit_zamanlama(tarih + " " + AppState.dayData.yatsi + ":03", 321);
        }

        // Reminder alarms use codes 310 to 315 and read indices 0 to 5, so a non-null
        // reminderTimes needs at least six entries, each an HH:mm time joined to today's date the
        // same way.
        if (AppState.reminderTimes != null) {
            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[0]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[0] + ":03", 310);
            }

            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[1]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[1] + ":03", 311);
            }

            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[2]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[2] + ":03", 312);
            }

            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[3]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[3] + ":03", 313);
            }

            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[4]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[4] + ":03", 314);
            }

            if (bugun.before(prayerManager.parseDateTime(tarih + " " + AppState.reminderTimes[5]))) {
                string_vakit_zamanlama(tarih + " " + AppState.reminderTimes[5] + ":03", 315);

            }
        }

        // Arms code 322 for 01:03 on the date from getTomorrowDateString; the trailing ":08" is
        // dropped by the parse like ":03". When it fires, refresh reloads the stored data and arms
        // the new day's alarms.
        String tarih_pre_mor = prayerManager.getTomorrowDateString();

        if (bugun.before(prayerManager.parseDateTime(tarih_pre_mor + " " + "01:03"))) {
            string_vakit_zamanlama(tarih_pre_mor + " " + "01:03:08", 322); //her gün için güncellemeyi sağlıyor
        }


        // new Handler() binds to the calling thread's looper, so the widget redraw is queued to
        // run after the current onReceive call returns. Each widget kind is redrawn only when at
        // least one instance is placed.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (anaWidgetCount() > 0) {
                    updateAnaWidget();
                }
                if (besVakitYatayWidgetCount() > 0) {
                    bes_vakit_widget_YATAY_guncelle();
                }
                if (besVakitWidgetCount() > 0) {
                    bes_vakit_widget_guncelle();
                }
            }
        });
    }

    /**
     * Counts placed instances of a widget provider through getAppWidgetIds; the three counters
     * differ only in the provider class, and a count of zero skips that redraw in scheduleDay.
     */
    public int anaWidgetCount() {

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Ana_AppWidget.class));
        return ids.length;
    }

    public int besVakitYatayWidgetCount() {

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BesVakitAppWidgetYatay.class));
        return ids.length;
    }

    public int besVakitWidgetCount() {

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BesVakitAppWidget.class));
        return ids.length;
    }

    private void refresh() {
        // Sets the shared context if it is still unset, before createTables and the PrefStore
        // loads run.
        if (AppState.appContext == null) AppState.appContext = context;
        main.createTables();
        refreshSettings();
        // Without a loaded day nothing is announced or scheduled and the widgets keep their last
        // state; a null or empty imsak is treated the same, since the alarms are built from the
        // day's time strings.
        if (AppState.dayData == null) return;
        if (AppState.dayData.imsak != null && !AppState.dayData.imsak.isEmpty()) {
            // The due key must be fetched first because scheduleCurrentPrayer reads it from
            // sonvakit; scheduleDay then arms the remaining alarms, including the next-day 01:03
            // one.
            sonvakit = prayerManager.VakitBilgiGetir();
            scheduleCurrentPrayer();
            scheduleDay();
        }
    }

    private void string_vakit_zamanlama(String time, int requestCode) {
        // Falls back to the current time when parsing fails, so a malformed string arms an alarm
        // for right now instead of being dropped. Exceptions from scheduleAlarm are swallowed,
        // leaving that one alarm unset while scheduleDay continues with the rest.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        long myDate = System.currentTimeMillis();
        try {
            Date date = formatter.parse(time);
            myDate = date.getTime();
        } catch (ParseException e) {
        }

        try {
            scheduleAlarm(myDate, requestCode);
        } catch (Exception e) {
        }

        markScheduled(time);

    }

    private void markScheduled(String time) {

    }

    /**
     * Runs at the start of every refresh, before AppState.dayData is read.
     */
    private void refreshSettings() {
        pref.loadTodayTimes();
        pref.loadAlarmSettings();
        pref.loadReminderTimes();
    }

    //ana vakit widget
    private void updateAnaWidget() {
        // Redraws the main widget with the current prayer name and city on the first line and
        // vakit7[1] from VakitsonrakiVakit on the second; the same guards as the five-times
        // widgets apply.
        if (AppState.dayData == null) return;
        if (AppState.dayData.yatsi.equals("")) return;
        String widget_text, vakit, widget_text2;
        String[] vakit7 = prayerManager.VakitsonrakiVakit();
        vakit = vakit7[0];
        widget_text2 = vakit7[1];


        AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
        RemoteViews remote_views;
        remote_views = new RemoteViews(context.getPackageName(), R.layout.ana__app_widget);
        ComponentName watch_widget = new ComponentName(context, Ana_AppWidget.class);
        // Every branch, default included, builds the same text: the prayer name, " Vakti", then
        // the city in parentheses.
        switch (vakit) {
            case "Akşam":
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
                break;
            case "Yatsı":
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
                break;
            case "Güneş":
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
                break;
            case "Öğle":
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
                break;
            case "İkindi":
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
                break;
            default:
                widget_text = vakit + " Vakti (" + AppState.dayData.city + ")";
        }
        remote_views.setTextViewText(R.id.appwidget_text, widget_text);
        remote_views.setTextViewText(R.id.appwidget_text2, widget_text2);
        app_widget_manager.updateAppWidget(watch_widget, remote_views);
    }

    private void createChannel() {
        // Bildirim kanalını oluşturma
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mNotificationManager.createNotificationChannel(mChannel);
        // Servis bildirimi
        serviceNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.round_brightness_3_black_48)
                .setContentTitle("Namaz dinin direğidir.")
                .setContentText("")
                .setTicker("")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory("service").build();
    }

    /**
     * Arms one alarm for a wall-clock time in milliseconds. Every alarm targets this receiver with
     * a plain intent carrying no extras, so the broadcast does not say which alarm fired; refresh
     * asks VakitBilgiGetir for the due key instead.
     */
    public void scheduleAlarm(long time, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcast.class);

        // The request code is what tells these PendingIntents apart: an equal code matches the
        // same PendingIntent, so setting an alarm with it replaces the earlier one, and
        // FLAG_UPDATE_CURRENT reuses rather than recreates it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time, pendingIntent);

        // pref.isGeneralFlagSet selects the API: setAlarmClock registers a user-visible alarm
        // clock; otherwise an exact RTC_WAKEUP alarm is set, with setExactAndAllowWhileIdle from
        // Android M so it can fire while the device is idle, and setExact before M.
        if (pref.isGeneralFlagSet()) {
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        }
    }
}

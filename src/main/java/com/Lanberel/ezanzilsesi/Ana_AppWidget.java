/*
 * Home screen widget provider whose layout shows a two-line prompt that opens MainActivity when
 * tapped, and which starts the AlarmBroadcast receiver through AlarmManager. Each update redraws
 * every widget id and arms a one-off broadcast under request code 111 at the time returned by
 * shiftMinutes. Enabling the first instance also arms a second broadcast under code 775, two
 * seconds out. The general flag stored in PrefStore decides whether that second alarm is set as an
 * alarm clock or as an exact alarm.
 */
package com.Lanberel.ezanzilsesi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import prayer.AppState;
import prayer.PrefStore;

import java.util.Date;

public class Ana_AppWidget extends AppWidgetProvider {

    /**
     * Draws the prompt for one widget id, then arms the code-111 broadcast. Every call builds an
     * equal PendingIntent, so repeated calls, including one per id from onUpdate, replace the
     * pending alarm instead of adding new ones, and only the last trigger time remains.
     */
    static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                  int appWidgetId) {
        // Construct the RemoteViews oBjecT
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.ana__app_widget);
        views.setTextViewText(R.id.appwidget_text, "WIDGET BAŞLAT");
        views.setTextViewText(R.id.appwidget_text2, "Aktifleştirmek İçin Dokunun");
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version split. FLAG_UPDATE_CURRENT
            // reuses one PendingIntent for request code 0.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Both text views carry the same PendingIntent, so tapping either line launches
        // MainActivity.
        views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);


        //Fonksiyona başladığında bir dakika sonra işlem başlıyor.
        PrayerTimeManager vakitler = new PrayerTimeManager();
        // The epoch milliseconds of the shifted Date become the trigger time below.
        Date zaman = vakitler.shiftMinutes(new Date(), 1, true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(context, AlarmBroadcast.class); //gönderilmek istenen Intent
        PendingIntent pendingIntent2 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 111 with an AlarmBroadcast intent is also built by the other two widget
            // providers, so whichever runs last reschedules this one alarm.
            pendingIntent2 = PendingIntent.getBroadcast(context, 111, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent2 = PendingIntent.getBroadcast(context, 111, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long tetikAlarmZamani = zaman.getTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle, available from API 23, can fire during Doze, and older
            // releases fall back to setExact. This alarm never consults the general flag.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, pendingIntent2);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, pendingIntent2);
        }
    }


    /**
     * Arms the code-775 broadcast. Ayarlar.setAlarm and BesVakitAppWidget build an equal
     * PendingIntent, so whichever of them runs last decides the pending trigger time.
     */
    public void scheduleAlarm(Context context) {
        PrefStore data = new PrefStore();
        // The tables may not exist yet when a widget is placed before the app was opened.
        new MainActivity().createTables();
        // The alarm fires two seconds from now
        long tetikAlarmZamani = System.currentTimeMillis() + 2000;
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), AlarmBroadcast.class); //gönderilmek istenen Intent
        PendingIntent alarmIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 775, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 775, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // AlarmClockInfo takes the trigger time and a show intent, and the broadcast PendingIntent
        // serves as both. It is used only on the alarm-clock branch.
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(tetikAlarmZamani, alarmIntent);
        Boolean gzf = data.isGeneralFlagSet();
        // A set flag selects setAlarmClock, which the system treats as a user-visible alarm clock.
        // Otherwise the exact-alarm path runs, tolerant of Doze from API 23.
        if (gzf) {
            am.setAlarmClock(alarmClockInfo, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, alarmIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, alarmIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Runs when the first instance of this provider is placed, so the 775 alarm is armed once per
     * enable, while onUpdate arms the 111 alarm on every update.
     */
    @Override
    public void onEnabled(Context context) {
        // Stores this receiver's context only when none is stored yet, so an earlier value is
        // never overwritten.
        if (AppState.appContext == null) {
            AppState.appContext = context;
        }

        Log.i("anaapawidget", " basladi");


        // Enter relevant functionality for when the first widget is created
        scheduleAlarm(context);
    }


    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}

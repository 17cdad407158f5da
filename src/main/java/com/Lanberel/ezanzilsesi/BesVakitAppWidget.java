/*
 * Home screen widget provider whose layout shows a one-line prompt that opens MainActivity when
 * tapped. Every update redraws each widget id and arms the code-111 AlarmBroadcast alarm. Enabling
 * the first instance also arms the code-775 alarm two seconds out, set as an alarm clock or as an
 * exact alarm depending on the stored general flag. The 111 PendingIntent equals the one in the
 * other two providers, and the 775 one equals those in Ana_AppWidget and Ayarlar, so whichever
 * schedules last decides when each alarm fires.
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

/**
 * Implementation of App Widget functionality.
 */
public class BesVakitAppWidget extends AppWidgetProvider {


    /**
     * Sets the prompt and click target for one widget id, then arms the code-111 alarm. Repeated
     * calls replace that alarm instead of stacking new ones.
     */
    static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager,
                                  int appWidgetId) {
        // Construct the RemoteViews oBjecT
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.bes_vakit_app_widget);
        // The \n splits the prompt over two lines inside a single text view.
        views.setTextViewText(R.id.appwidget_text, "WIDGET BAŞLAT\nAktifleştirmek İçin Dokunun");
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
        // appwidget_text2 gets the same click target, although this method sets no text on it.
        views.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);

        //Fonksiyona başladığında bir dakika sonra işlem başlıyor.
        PrayerTimeManager vakitler = new PrayerTimeManager();
        // The epoch milliseconds of the shifted Date become the trigger time below.
        Date zaman = vakitler.shiftMinutes(new Date(), 1, true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(context, AlarmBroadcast.class); //gönderilmek istenen Intent
        PendingIntent pendingIntent2 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version split around each
            // PendingIntent.
            pendingIntent2 = PendingIntent.getBroadcast(context, 111, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent2 = PendingIntent.getBroadcast(context, 111, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        long tetikAlarmZamani = zaman.getTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This alarm ignores the general flag and is always exact, allowed during Doze from
            // API 23.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, pendingIntent2);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, tetikAlarmZamani, pendingIntent2);
        }

        // The log line marks each time this startup alarm is armed.
        Log.i("BASLANGIC","BASLANGIC ALARMI");



    }


    /**
     * Arms the code-775 alarm two seconds out. It replaces any pending alarm set by
     * Ana_AppWidget.scheduleAlarm or Ayarlar.setAlarm, since their PendingIntents are equal.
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
        // The same broadcast PendingIntent serves as both the show intent and the operation. It is
        // used only when the flag is set.
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(tetikAlarmZamani, alarmIntent);
        Boolean gzf = data.isGeneralFlagSet();
        // A set flag selects setAlarmClock, and otherwise an exact alarm is set.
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
     * Runs when the first instance of this provider is placed. The context is stored only if
     * AppState holds none yet.
     */
    @Override
    public void onEnabled(Context context) {
        if (AppState.appContext == null) {
            AppState.appContext = context;
        }

        // Enter relevant functionality for when the first widget is created
        scheduleAlarm(context);
    }


    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}

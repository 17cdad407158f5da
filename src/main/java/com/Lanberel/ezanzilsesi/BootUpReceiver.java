/*
 * Schedules, for every broadcast it receives, the same immediate AlarmBroadcast alarm that the
 * Bildirim screens set. It uses request code 775, so the new alarm replaces their pending alarm
 * instead of adding a second one.
 */
package com.Lanberel.ezanzilsesi;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import prayer.AppState;
import prayer.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BootUpReceiver extends BroadcastReceiver {

    /**
     * When AppState.appContext is empty, it stores the context passed in as given, whereas the
     * activities store getApplicationContext().
     */
    public void scheduleAlarm(Context context) {

        if (AppState.appContext == null) {
            AppState.appContext = context;
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat alarmFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        Long alarmTime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcast.class);


        int pendingFLAG = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFLAG = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingFLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent mPendingIntent = PendingIntent.getBroadcast(
                context, 775, alarmIntent, pendingFLAG);


        PrefStore pd = new PrefStore();

        // With the general flag set, the alarm uses setAlarmClock. Otherwise it is an exact
        // RTC_WAKEUP alarm, using the variant allowed while idle from API 23.
        if(pd.isGeneralFlagSet()){

            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(alarmTime, mPendingIntent),
                    mPendingIntent);

        }
        else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, mPendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, mPendingIntent);
            }

        }
    }

    /**
     * The intent's action is not checked, so any broadcast delivered to this receiver reschedules
     * the alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarm(context);
    }
}

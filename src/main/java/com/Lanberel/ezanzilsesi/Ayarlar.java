/*
 * Settings screen that opens the location, notification and pre-notification screens, stores the
 * general flag through a switch, and offers a shortcut to the battery optimization settings.
 * Toggling the switch saves the flag and at once re-arms the code-775 AlarmBroadcast alarm, so the
 * new mode takes effect immediately. Turning the switch off also raises a warning dialog whose
 * positive button turns it back on. The location screen opens only when PrayerTimeManager reports
 * a network connection.
 */
package com.Lanberel.ezanzilsesi;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import prayer.AppState;
import prayer.PrefStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Ayarlar extends AppCompatActivity {

    PrayerTimeManager prayerTimes;
    /**
     * Kept as a field so that the warning dialog's positive button can re-check it.
     */
    Switch forceNotificationSwitch;


    private void showNoInternetToast()
    {
        Toast.makeText(this, "İnternet  Yok! Lütfen İnternet bağlantınızı kontrol ederek tekrar deneyiniz.", Toast.LENGTH_LONG).show();
    }

    /**
     * super finishes this activity first, and the transition then applies to that close.
     * MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task, the
     * activities above it are cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left, R.anim.right);
        Intent ayri = new Intent(getApplicationContext(), MainActivity.class);
        ayri.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ayri);


    }


    /**
     * Arms the code-775 AlarmBroadcast alarm for the current moment, so the receiver runs right
     * away. Because the PendingIntent equals the one the widgets' scheduleAlarm builds with code
     * 775, this replaces any alarm they left pending.
     */
    public void setAlarm(Context context)
    {
        // Uses the application context, which lives as long as the process rather than this
        // activity, and fills the slot only when it is empty.
        if (AppState.appContext == null) {
            AppState.appContext = context.getApplicationContext();
        }
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        Long zaman = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 775, new Intent(context, AlarmBroadcast.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(context, 775, new Intent(context, AlarmBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        PrefStore data = new PrefStore();




        Boolean gzf = data.isGeneralFlagSet();
        // The flag saved by the switch picks the alarm-clock path. When it is false, an exact
        // alarm is used instead, which tolerates Doze from API 23.
        if (gzf) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(zaman, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, zaman, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, zaman, pendingIntent);
        }
    }




    /**
     * Shown only when the switch is turned off. AÇIK KALSIN re-checks the switch, which runs its
     * listener again, saving true and re-arming the alarm. KAPAT only dismisses the dialog and
     * leaves the flag false.
     */
    public void showNotificationWarning()
    {
        AlertDialog.Builder alert = new  AlertDialog.Builder(this);


        alert.setTitle("BİLDİRİME ÖNCELİK VERME AYARI KAPALI");
        alert.setMessage("Bu ayarı kapatırsanız bildirimlerde gecikme veya bildirimleri hiç alama riski önemli derecede artacaktır. Bu seçeneğin Açık kalmasını önemle tavsiye ediyoruz.");

        alert.setPositiveButton("AÇIK KALSIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                forceNotificationSwitch.setChecked(true);
                dialog.cancel();
            }
        });
        alert.setNegativeButton("KAPAT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        alert.show();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayarlar_lyt);

        prayerTimes = new PrayerTimeManager();
        final Button btn_vakitler = (Button) findViewById(R.id.buttonvakitler);
        btn_vakitler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the location screen requires connectivity; the other buttons open their
                // screens while offline.
                if (prayerTimes.isNetworkConnected(getApplicationContext())) {

                    Intent ayri = new Intent(Ayarlar.this, Geciskonum1.class);
                    startActivity(ayri);
                    overridePendingTransition(R.anim.left, R.anim.right);
                } else {
                    showNoInternetToast();

                }
            }
        });


        final Button btn_bildirim = (Button) findViewById(R.id.button_bildirimler);
        btn_bildirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent ayri = new Intent(Ayarlar.this, Bildirim.class);
                startActivity(ayri);
                overridePendingTransition(R.anim.left, R.anim.right);


            }
        });

        final Button btn_bildirim_once = findViewById(R.id.buttononcesibildirim);
        btn_bildirim_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent ayri = new Intent(Ayarlar.this, Bildirim_once.class);
                startActivity(ayri);
                overridePendingTransition(R.anim.left, R.anim.right);


            }
        });

        forceNotificationSwitch = findViewById(R.id.swc_bildirimzorla);
        // The flag is saved before setAlarm runs, so the alarm reads the new value when choosing
        // between setAlarmClock and an exact alarm.
        forceNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefStore data = new PrefStore();
                data.saveGeneralFlag(isChecked);
                setAlarm(Ayarlar.this);
                if(isChecked==false){showNotificationWarning();
                }


            }
        });


        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }
        LinearLayout pilkullanimiLyt = findViewById(R.id.lyt_ayar_pilkullanimi);
        int SDK_INT = Build.VERSION.SDK_INT;
        PrefStore data = new PrefStore();
        // sw is the same view as forceNotificationSwitch, whose listener is already attached. When
        // the stored value differs from the current check state, this setChecked runs
        // onCheckedChanged: the flag is re-saved, the alarm is re-armed and, for false, the
        // warning dialog appears.
        Switch sw = findViewById(R.id.swc_bildirimzorla);
        sw.setChecked(data.isGeneralFlagSet());
        // The test is strictly greater than M, so the battery row appears only from API 24 and is
        // hidden on API 23 and below.
        if (SDK_INT > Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = getSystemService(PowerManager.class);
            // If the app is already exempt from battery optimization, its row is hidden. Otherwise
            // the button opens the system list where the user can exempt the app.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                final Button btn_pilKullanimEkrani = (Button) findViewById(R.id.btn_pilKullanimEkrani);
                btn_pilKullanimEkrani.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("BatteryLife")
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);


                    }
                });
            } else {
                pilkullanimiLyt.setVisibility(View.GONE);
            }
        } else {
            pilkullanimiLyt.setVisibility(View.GONE);
        }


    }


}

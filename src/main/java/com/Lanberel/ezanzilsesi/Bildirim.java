/*
 * Shows a screen of six on/off switches, each with a sound label, for the entries imsak, gunes,
 * ogle, ikindi, aksam and yatsi, and keeps them in step with stored settings. onCreate binds the
 * views, hides every sound row and registers this activity as listener. onResume loads the
 * settings into the shared AppState.alarmSettings, copies them onto the switches and labels, then
 * schedules an alarm that broadcasts to AlarmBroadcast. Flipping a switch saves the change through
 * PrefStore under an index from 0 to 5 and shows or hides that entry's sound row. Tapping a label
 * opens Sesler with the same index.
 */
package com.Lanberel.ezanzilsesi;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import prayer.AppState;
import prayer.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Bildirim extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * One label, switch and sound row per entry, always in the order imsak, gunes, ogle, ikindi,
     * aksam, yatsi, which is also the order of the indexes 0 to 5 used in onCheckedChanged and
     * onClick.
     */
    TextView imsakLabel, gunesLabel, ogleLabel, ikindiLabel, aksamLabel, yatsiLabel;
    Switch imsakSwitch, gunesSwitch, ogleSwitch, ikindiSwitch, aksamSwitch, yatsiSwitch;
    LinearLayout imsakSoundLayout, gunesSoundLayout, ogleSoundLayout, ikindiSoundLayout, aksamSoundLayout, yatsiSoundLayout;
    /**
     * Loads settings into AppState.alarmSettings in onResume and saves each switch change from
     * onCheckedChanged.
     */
    PrefStore alarmPrefs = new PrefStore();

    /**
     * Fills the banner in the layout's adView with the request PrayerTimeManager builds; runs
     * once, at the end of onCreate.
     */
    private void loadAdView()
    {
        PrayerTimeManager prayerTimeManager = new PrayerTimeManager();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(prayerTimeManager.createAdRequest());
    }

    /**
     * setChecked notifies onCheckedChanged only when a switch's state actually changes. A switch
     * going from off to on here therefore also shows its sound row and saves the same value again.
     * A switch that is already off gets no callback, so its row keeps the GONE state set in
     * onCreate.
     */
    private void updateSwitchStates(){
        if(AppState.alarmSettings.imsakEnabled)
        {
            imsakSwitch.setChecked(true);
        }else{
            imsakSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.gunesEnabled)
        {
            gunesSwitch.setChecked(true);
        }else{
            gunesSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.ogleEnabled)
        {
            ogleSwitch.setChecked(true);
        }else{
            ogleSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.ikindiEnabled)
        {
            ikindiSwitch.setChecked(true);
        }else{
            ikindiSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.aksamEnabled)
        {
            aksamSwitch.setChecked(true);
        }else{
            aksamSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.yatsiEnabled)
        {
            yatsiSwitch.setChecked(true);
        }else{
            yatsiSwitch.setChecked(false);
        }

    }

    /**
     * Each stored sound number is used as an index into the sesadlari array, so it must lie within
     * that array's bounds. With a sound number of 2, for example, the label shows the array's
     * third entry followed by " >".
     */
    private void updateSoundLabels(){
        String[] soundNames = getResources().getStringArray(R.array.sesadlari);
        imsakLabel.setText(soundNames[AppState.alarmSettings.imsakSoundNo] + " >");
        gunesLabel.setText(soundNames[AppState.alarmSettings.gunesSoundNo] + " >");
        ogleLabel.setText(soundNames[AppState.alarmSettings.ogleSoundNo] + " >");
        ikindiLabel.setText(soundNames[AppState.alarmSettings.ikindiSoundNo] + " >");
        aksamLabel.setText(soundNames[AppState.alarmSettings.aksamSoundNo] + " >");
        yatsiLabel.setText(soundNames[AppState.alarmSettings.yatsiSoundNo] + " >");

    }

    /**
     * Sets an alarm for the current moment that broadcasts to AlarmBroadcast, so that receiver
     * runs right away. Bildirim_once and BootUpReceiver build the same AlarmBroadcast intent with
     * request code 775, so every call reuses one PendingIntent and replaces any alarm set earlier
     * through it.
     */
    public void scheduleNextAlarm(Context context) {

        // Keeps the application context of the first context seen; later calls leave an
        // existing one in place.
        if (AppState.appContext == null) {
            AppState.appContext = context.getApplicationContext();
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat alarmFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        Long alarmTime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcast.class);

        // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_UPDATE_CURRENT
        // keeps a single matching PendingIntent and updates its extras instead of creating a
        // second one.
        int pendingFLAG = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFLAG = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingFLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent mPendingIntent = PendingIntent.getBroadcast(
                context, 775, alarmIntent, pendingFLAG);


        PrefStore pd = new PrefStore();

        // With the general flag set, the alarm goes through setAlarmClock, which the system treats
        // as a user-visible alarm clock that also fires in idle modes. Otherwise an exact
        // RTC_WAKEUP alarm is used, with the variant that is allowed while idle from API 23 on.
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
     * Plays the same left/right animation pair that onClick uses when it opens Sesler.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left,R.anim.right);
    }

    /**
     * Runs on every return to this screen, including coming back from Sesler, so a newly chosen
     * sound shows in its label and the alarm is scheduled again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Settings must load before the switches and labels read AppState.alarmSettings.
        alarmPrefs.loadAlarmSettings();

        updateSwitchStates();

        updateSoundLabels();

        scheduleNextAlarm(this);
    }

    /**
     * Fills AppState.appContext if it is still empty. For the toggled switch it then shows or
     * hides that entry's sound row and saves 1 for on or 0 for off under the entry's index. Ids
     * that match none of the six switches reach default and change nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(AppState.appContext == null)
        {
            AppState.appContext = getApplicationContext();
        }

        // The indexes 0 to 5 here match the vakitkodu values that onClick sends for the same
        // entries.
        switch (buttonView.getId()){
            case R.id.sw_imsak:

                if(isChecked)
                {
                    imsakSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(0,1);
                }else{
                    imsakSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(0,0);
                }

                break;
            case R.id.sw_gunes:

                if(isChecked)
                {
                    gunesSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(1,1);
                }else{
                    gunesSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(1,0);
                }

                break;
            case R.id.sw_ogle:
                if(isChecked)
                {
                    ogleSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(2,1);
                }else{
                    ogleSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(2,0);
                }

                break;
            case R.id.sw_ikindi:

                if(isChecked)
                {
                    ikindiSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(3,1);
                }else{
                    ikindiSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(3,0);
                }

                break;
            case R.id.sw_aksam:
                if(isChecked)
                {
                    aksamSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(4,1);
                }else{
                    aksamSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(4,0);
                }

                break;
            case R.id.sw_yatsi:
                if(isChecked)
                {
                    yatsiSoundLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveAlarmSetting(5,1);
                }else{
                    yatsiSoundLayout.setVisibility(View.GONE);
                    alarmPrefs.saveAlarmSetting(5,0);
                }

                break;

            default:
                break;
        }

    }

    /**
     * Maps the tapped label to its entry index and opens Sesler for that index. The oncemi extra
     * is false here; Bildirim_once sends true for the same extra.
     */
    @Override
    public void onClick(View view) {

        Intent intent;
        // Stays 0 for any id that is not one of the six labels, but only those labels register
        // this listener.
        int vakitkodu = 0;

        switch (view.getId()){

            case R.id.b_tv_imsak: vakitkodu = 0 ; break;
            case R.id.b_tv_gunes: vakitkodu = 1 ; break;
            case R.id.b_tv_ogle: vakitkodu = 2 ; break;
            case R.id.b_tv_ikindi: vakitkodu = 3 ; break;
            case R.id.b_tv_aksam: vakitkodu = 4 ; break;
            case R.id.b_tv_yatsi: vakitkodu = 5 ; break;

        }

        intent = new Intent(Bildirim.this, Sesler.class);
        intent.putExtra("vakitkodu",vakitkodu);
        intent.putExtra("oncemi",false);

        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.right);

    }

    /**
     * Views and listeners are all bound here, before onResume runs, so the setChecked calls made
     * in updateSwitchStates already reach onCheckedChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bildirim);

        imsakSoundLayout = findViewById(R.id.imsak_ses_lyt);
        gunesSoundLayout = findViewById(R.id.gunes_ses_lyt);
        ogleSoundLayout = findViewById(R.id.ogle_ses_lyt);
        ikindiSoundLayout = findViewById(R.id.ikindi_ses_lyt);
        aksamSoundLayout = findViewById(R.id.aksam_ses_lyt);
        yatsiSoundLayout = findViewById(R.id.yatsi_ses_lyt);

        // Every row starts hidden; onCheckedChanged shows a row only when its switch turns on.
        imsakSoundLayout.setVisibility(View.GONE);
        gunesSoundLayout.setVisibility(View.GONE);
        ogleSoundLayout.setVisibility(View.GONE);
        ikindiSoundLayout.setVisibility(View.GONE);
        aksamSoundLayout.setVisibility(View.GONE);
        yatsiSoundLayout.setVisibility(View.GONE);

        imsakLabel = findViewById(R.id.b_tv_imsak);
        gunesLabel = findViewById(R.id.b_tv_gunes);
        ogleLabel = findViewById(R.id.b_tv_ogle);
        ikindiLabel = findViewById(R.id.b_tv_ikindi);
        aksamLabel = findViewById(R.id.b_tv_aksam);
        yatsiLabel = findViewById(R.id.b_tv_yatsi);

        // All six labels share the single onClick method, which tells them apart by view id.
        imsakLabel.setOnClickListener(this);
        gunesLabel.setOnClickListener(this);
        ogleLabel.setOnClickListener(this);
        ikindiLabel.setOnClickListener(this);
        aksamLabel.setOnClickListener(this);
        yatsiLabel.setOnClickListener(this);

        imsakSwitch = findViewById(R.id.sw_imsak);
        gunesSwitch = findViewById(R.id.sw_gunes);
        ogleSwitch = findViewById(R.id.sw_ogle);
        ikindiSwitch = findViewById(R.id.sw_ikindi);
        aksamSwitch = findViewById(R.id.sw_aksam);
        yatsiSwitch = findViewById(R.id.sw_yatsi);

        // All six switches share onCheckedChanged, which tells them apart by view id.
        imsakSwitch.setOnCheckedChangeListener(this);
        gunesSwitch.setOnCheckedChangeListener(this);
        ogleSwitch.setOnCheckedChangeListener(this);
        ikindiSwitch.setOnCheckedChangeListener(this);
        aksamSwitch.setOnCheckedChangeListener(this);
        yatsiSwitch.setOnCheckedChangeListener(this);

        loadAdView();

    }

}

/*
 * Shows the same six entries as Bildirim, but for the extra alarm settings, where each entry has
 * both a sound row and a delay row. onCreate binds the views, hides both rows for every entry and
 * registers this activity as listener. onResume loads the extra settings into
 * AppState.alarmSettings through updateSwitchStates, fills in the switches, sound names and
 * offsets, then schedules the AlarmBroadcast alarm. Toggling a switch shows or hides both rows and
 * saves the change through saveExtraAlarmSetting with an index from 0 to 5. Tapping a sound label
 * opens Sesler with oncemi true, and tapping a delay label opens Dakikalar.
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

public class Bildirim_once extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Sound labels, one per entry in the order imsak to yatsi; tapping one opens Sesler.
     */
    TextView imsakLabel, gunesLabel, ogleLabel, ikindiLabel, aksamLabel, yatsiLabel;
    /**
     * Delay labels show each entry's stored extra offset; tapping one opens Dakikalar. Their ids
     * (b_dtv_*) are what onClick uses to tell them from the sound labels (b_tv_*).
     */
    TextView imsakDelayLabel, gunesDelayLabel, ogleDelayLabel, ikindiDelayLabel, aksamDelayLabel, yatsiDelayLabel;
    Switch imsakSwitch, gunesSwitch, ogleSwitch, ikindiSwitch, aksamSwitch, yatsiSwitch;
    LinearLayout imsakSoundLayout, gunesSoundLayout, ogleSoundLayout, ikindiSoundLayout, aksamSoundLayout, yatsiSoundLayout;
    /**
     * Delay rows are always shown and hidden together with the sound row of the same entry.
     */
    LinearLayout imsakDelayLayout, gunesDelayLayout, ogleDelayLayout, ikindiDelayLayout, aksamDelayLayout, yatsiDelayLayout;
    /**
     * Loads the extra settings in updateSwitchStates and saves each switch change from
     * onCheckedChanged.
     */
    PrefStore alarmPrefs = new PrefStore();

    /**
     * Fills the banner in the layout's adView with the request PrayerTimeManager builds; called
     * once, from onCreate.
     */
    private void loadAdView()
    {

        PrayerTimeManager prayerTimeManager = new PrayerTimeManager();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(prayerTimeManager.createAdRequest());
    }

    /**
     * Because setChecked notifies onCheckedChanged only when a switch's state changes, a switch
     * turned on here also shows both of its rows and saves its value again. A switch that is
     * already off gets no callback and keeps the hidden rows set in onCreate.
     */
    private void updateSwitchStates(){

        // Loads the early-alarm settings into AppState.alarmSettings. updateSoundLabels and
        // updateDelayLabels run after this in onResume and so read fresh values.
        alarmPrefs.loadExtraAlarmSettings();

        if(AppState.alarmSettings.imsakExtraEnabled)
        {
            imsakSwitch.setChecked(true);
        }else{
            imsakSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.gunesExtraEnabled)
        {
            gunesSwitch.setChecked(true);
        }else{
            gunesSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.ogleExtraEnabled)
        {
            ogleSwitch.setChecked(true);
        }else{
            ogleSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.ikindiExtraEnabled)
        {
            ikindiSwitch.setChecked(true);
        }else{
            ikindiSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.aksamExtraEnabled)
        {
            aksamSwitch.setChecked(true);
        }else{
            aksamSwitch.setChecked(false);
        }

        if(AppState.alarmSettings.yatsiExtraEnabled)
        {
            yatsiSwitch.setChecked(true);
        }else{
            yatsiSwitch.setChecked(false);
        }

    }

    /**
     * Shows each offset exactly as stored, as a number followed by " >", with no unit added. For
     * example, an offset of 10 becomes "10 >".
     */
    private void updateDelayLabels(){

        imsakDelayLabel.setText(AppState.alarmSettings.imsakExtraOffset + " >");
        gunesDelayLabel.setText(AppState.alarmSettings.gunesExtraOffset + " >");
        ogleDelayLabel.setText(AppState.alarmSettings.ogleExtraOffset + " >");
        ikindiDelayLabel.setText(AppState.alarmSettings.ikindiExtraOffset + " >");
        aksamDelayLabel.setText(AppState.alarmSettings.aksamExtraOffset + " >");
        yatsiDelayLabel.setText(AppState.alarmSettings.yatsiExtraOffset + " >");
    }

    /**
     * Each extra sound number is used as an index into sesadlari and must lie within that array's
     * bounds. A sound number of 0, for example, shows the array's first entry followed by " >".
     */
    private void updateSoundLabels(){
        String[] soundNames = getResources().getStringArray(R.array.sesadlari);
        imsakLabel.setText(soundNames[AppState.alarmSettings.imsakExtraSoundNo] + " >");
        gunesLabel.setText(soundNames[AppState.alarmSettings.gunesExtraSoundNo] + " >");
        ogleLabel.setText(soundNames[AppState.alarmSettings.ogleExtraSoundNo] + " >");
        ikindiLabel.setText(soundNames[AppState.alarmSettings.ikindiExtraSoundNo] + " >");
        aksamLabel.setText(soundNames[AppState.alarmSettings.aksamExtraSoundNo] + " >");
        yatsiLabel.setText(soundNames[AppState.alarmSettings.yatsiExtraSoundNo] + " >");
    }

    /**
     * Sets an alarm for the current moment that broadcasts to AlarmBroadcast, so that receiver
     * runs right away. It uses the same AlarmBroadcast intent and request code 775 as Bildirim and
     * BootUpReceiver, so all three share one PendingIntent, and each call replaces the alarm any
     * of them set before.
     */
    public void scheduleNextAlarm(Context context) {

        // Keeps the first application context seen; later calls leave an existing one in place.
        if (AppState.appContext == null) {
            AppState.appContext = context.getApplicationContext();
        }

        @SuppressLint("SimpleDateFormat") SimpleDateFormat alarmFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        Long alarmTime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmBroadcast.class);

        int pendingFLAG = 0;

        // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_UPDATE_CURRENT
        // reuses the matching PendingIntent instead of creating another one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFLAG = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingFLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent mPendingIntent = PendingIntent.getBroadcast(
                context, 775, alarmIntent, pendingFLAG);


        PrefStore pd = new PrefStore();

        // With the general flag set, setAlarmClock registers a user-visible alarm clock. Otherwise
        // an exact RTC_WAKEUP alarm is used, with the variant that is allowed while idle on API 23
        // and later.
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
     * Plays the same animation pair that onClick uses when it opens Sesler or Dakikalar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left,R.anim.right);
    }

    /**
     * Runs on every return to this screen, including coming back from Sesler or Dakikalar, so a
     * new sound or offset shows in its label and the alarm is scheduled again. The refresh runs
     * before super.onResume.
     */
    @Override
    protected void onResume() {

        updateSwitchStates();
        updateSoundLabels();
        updateDelayLabels();
        scheduleNextAlarm(this);
        super.onResume();
    }

    /**
     * Fills AppState.appContext if it is still empty. For the toggled switch it then shows or
     * hides both the sound and delay rows and saves 1 for on or 0 for off under the entry's index,
     * from 0 for imsak to 5 for yatsi. Other ids reach default and change nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(AppState.appContext == null)
        {
            AppState.appContext = getApplicationContext();
        }

        switch (buttonView.getId()){
            case R.id.sw_imsak:

                if(isChecked)
                {
                    imsakSoundLayout.setVisibility(View.VISIBLE);
                    imsakDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(0,1);
                }else{
                    imsakSoundLayout.setVisibility(View.GONE);
                    imsakDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(0,0);
                }

                break;
            case R.id.sw_gunes:

                if(isChecked)
                {
                    gunesSoundLayout.setVisibility(View.VISIBLE);
                    gunesDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(1,1);
                }else{
                    gunesSoundLayout.setVisibility(View.GONE);
                    gunesDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(1,0);
                }

                break;
            case R.id.sw_ogle:
                if(isChecked)
                {
                    ogleSoundLayout.setVisibility(View.VISIBLE);
                    ogleDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(2,1);
                }else{
                    ogleSoundLayout.setVisibility(View.GONE);
                    ogleDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(2,0);
                }

                break;
            case R.id.sw_ikindi:

                if(isChecked)
                {
                    ikindiSoundLayout.setVisibility(View.VISIBLE);
                    ikindiDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(3,1);
                }else{
                    ikindiSoundLayout.setVisibility(View.GONE);
                    ikindiDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(3,0);
                }

                break;
            case R.id.sw_aksam:
                if(isChecked)
                {
                    aksamSoundLayout.setVisibility(View.VISIBLE);
                    aksamDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(4,1);
                }else{
                    aksamSoundLayout.setVisibility(View.GONE);
                    aksamDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(4,0);
                }

                break;
            case R.id.sw_yatsi:
                if(isChecked)
                {
                    yatsiSoundLayout.setVisibility(View.VISIBLE);
                    yatsiDelayLayout.setVisibility(View.VISIBLE);
                    alarmPrefs.saveExtraAlarmSetting(5,1);
                }else{
                    yatsiSoundLayout.setVisibility(View.GONE);
                    yatsiDelayLayout.setVisibility(View.GONE);
                    alarmPrefs.saveExtraAlarmSetting(5,0);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Each delay-label case sets dakikaMi and then falls through into the matching sound-label
     * case, which sets the index. For example, tapping b_dtv_ogle gives dakikaMi true and
     * vakitkodu 2, so Dakikalar opens for entry 2. Tapping b_tv_ogle gives dakikaMi false and
     * vakitkodu 2, so Sesler opens for entry 2.
     */
    @Override
    public void onClick(View view) {

        Intent intent;
        int vakitkodu = 0;
        // Stays false for sound labels, and for any id that matches no case, in which case
        // vakitkodu also stays 0.
        Boolean dakikaMi = false;

        switch (view.getId()){

            case R.id.b_dtv_imsak: dakikaMi = true;
            case R.id.b_tv_imsak: vakitkodu = 0 ; break;

            case R.id.b_dtv_gunes: dakikaMi = true;
            case R.id.b_tv_gunes: vakitkodu = 1 ; break;

            case R.id.b_dtv_ogle: dakikaMi = true;
            case R.id.b_tv_ogle: vakitkodu = 2; break;

            case R.id.b_dtv_ikindi: dakikaMi = true;
            case R.id.b_tv_ikindi: vakitkodu = 3; break;

            case R.id.b_dtv_aksam: dakikaMi = true;
            case R.id.b_tv_aksam: vakitkodu = 4; break;

            case R.id.b_dtv_yatsi: dakikaMi = true;
            case R.id.b_tv_yatsi: vakitkodu = 5; break;
        }

        // Dakikalar receives only the entry index. Sesler also receives oncemi true, the extra
        // that Bildirim sends as false.
        if(dakikaMi){

            intent = new Intent(Bildirim_once.this, Dakikalar.class);
            intent.putExtra("vakitkodu",vakitkodu);
        }else{

            intent = new Intent(Bildirim_once.this, Sesler.class);
            intent.putExtra("vakitkodu",vakitkodu);
            intent.putExtra("oncemi", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.right);

    }

    /**
     * Binds all views and registers the listeners before onResume runs, so the setChecked calls in
     * updateSwitchStates already reach onCheckedChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bildirim_once);

        imsakSoundLayout = findViewById(R.id.imsak_ses_lyt);
        gunesSoundLayout = findViewById(R.id.gunes_ses_lyt);
        ogleSoundLayout = findViewById(R.id.ogle_ses_lyt);
        ikindiSoundLayout = findViewById(R.id.ikindi_ses_lyt);
        aksamSoundLayout = findViewById(R.id.aksam_ses_lyt);
        yatsiSoundLayout = findViewById(R.id.yatsi_ses_lyt);

        // Sound rows start hidden until their switch turns on.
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

        imsakLabel.setOnClickListener(this);
        gunesLabel.setOnClickListener(this);
        ogleLabel.setOnClickListener(this);
        ikindiLabel.setOnClickListener(this);
        aksamLabel.setOnClickListener(this);
        yatsiLabel.setOnClickListener(this);

        imsakDelayLayout = findViewById(R.id.imsak_dses_lyt);
        gunesDelayLayout = findViewById(R.id.gunes_dses_lyt);
        ogleDelayLayout = findViewById(R.id.ogle_dses_lyt);
        ikindiDelayLayout = findViewById(R.id.ikindi_dses_lyt);
        aksamDelayLayout = findViewById(R.id.aksam_dses_lyt);
        yatsiDelayLayout = findViewById(R.id.yatsi_dses_lyt);

        // Delay rows start hidden as well, matching the sound rows, since onCheckedChanged always
        // toggles the two together.
        imsakDelayLayout.setVisibility(View.GONE);
        gunesDelayLayout.setVisibility(View.GONE);
        ogleDelayLayout.setVisibility(View.GONE);
        ikindiDelayLayout.setVisibility(View.GONE);
        aksamDelayLayout.setVisibility(View.GONE);
        yatsiDelayLayout.setVisibility(View.GONE);

        imsakDelayLabel = findViewById(R.id.b_dtv_imsak);
        gunesDelayLabel = findViewById(R.id.b_dtv_gunes);
        ogleDelayLabel = findViewById(R.id.b_dtv_ogle);
        ikindiDelayLabel = findViewById(R.id.b_dtv_ikindi);
        aksamDelayLabel = findViewById(R.id.b_dtv_aksam);
        yatsiDelayLabel = findViewById(R.id.b_dtv_yatsi);

        // The delay labels share onClick with the sound labels, which tells them apart by view id.
        imsakDelayLabel.setOnClickListener(this);
        gunesDelayLabel.setOnClickListener(this);
        ogleDelayLabel.setOnClickListener(this);
        ikindiDelayLabel.setOnClickListener(this);
        aksamDelayLabel.setOnClickListener(this);
        yatsiDelayLabel.setOnClickListener(this);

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

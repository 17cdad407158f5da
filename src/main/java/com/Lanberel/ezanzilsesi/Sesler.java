/*
 * Lets the user choose an alarm sound for one prayer time from the names in R.array.sesadlari,
 * playing each one when it is tapped. loadSoundList inflates one row per name and keeps its label
 * and icon in arrays at that position, and the label's view id is set to the same position so
 * onClick can map a tap back to the arrays and to the raw resource "ses" plus that number. The OK
 * button saves the choice through PrefStore for vakitCode, as the extra or the main sound
 * depending on the "oncemi" extra, and opens Bildirim_once or Bildirim.
 */
package com.Lanberel.ezanzilsesi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import prayer.PrefStore;

public class Sesler extends AppCompatActivity implements View.OnClickListener {
    private LayoutInflater inflater;
    LinearLayout soundContainer;
    String[] soundNames;
    TextView[] soundLabels;
    ImageView[] soundIcons;
    MediaPlayer player;
    /**
     * selectedId stays 0 until a row is tapped, so pressing OK first saves index 0.
     */
    int vakitCode, selectedId;
    PrefStore database=new PrefStore();

    Boolean beforeAdhan=false;

    private void loadAd() {
        PrayerTimeManager adHelper = new PrayerTimeManager();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adHelper.createAdRequest());
    }

    private void loadSoundList()
    {
        soundNames=getResources().getStringArray(R.array.sesadlari);
        soundLabels=new TextView[soundNames.length];
        soundIcons=new ImageView[soundNames.length];
        for (int i=0;i<soundNames.length;i++){
            soundContainer.addView(createSoundRow(soundNames[i],""+i));
        }
    }

    private void resetSoundViews()
    {
        for (int i=0;i<soundNames.length;i++){
            soundLabels[i].setTextColor(Color.BLACK);
            soundIcons[i].setVisibility(View.GONE);
        }
    }

    public View createSoundRow(String name,String index) {
        View soundRow= inflater.inflate(R.layout.ses_esatiri_lyt, null);
        TextView txv = (TextView) soundRow.findViewById(R.id.tv_ses_satir_ses_adi);
        ImageView imv = (ImageView) soundRow.findViewById(R.id.iv_ses_satir_image);
        imv.setVisibility(View.GONE);
        txv.setText(name);
        // The view id equals the row index; onClick uses it both as the array index and in the
        // resource name, so index 3 plays "ses3".
        txv.setId(Integer.parseInt(index));
        txv.setOnClickListener(this);
        soundLabels[Integer.parseInt(index)]=txv;
        soundIcons[Integer.parseInt(index)]=imv;
        return soundRow;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sesler_lyt);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        soundContainer=(LinearLayout)findViewById(R.id.lyt_ses_analyt);
        Bundle extras = getIntent().getExtras();
        vakitCode = extras.getInt("vakitkodu");
        beforeAdhan= extras.getBoolean("oncemi");

        ((Button)findViewById(R.id.button_ses_tamam)).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // player is null before the first tap and may already be released; the empty catch
                // absorbs the exception either way.
                try{
                    player.stop();
                    player.release();
                }
                catch (Exception e1)
                {

                }
                Intent nextIntent=null;
                if (beforeAdhan)
                {
                    database.saveExtraAlarmSound(vakitCode,selectedId);
                    nextIntent=new Intent(Sesler.this, Bildirim_once.class);
                }
                else
                {
                    database.saveAlarmSound(vakitCode,selectedId);
                    nextIntent=new Intent(Sesler.this, Bildirim.class);
                }
                // CLEAR_TOP finishes any activities above an existing instance of the target, so
                // this screen does not stay on the back stack.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        loadSoundList(); //LAYOUT YÜKLE
        loadAd(); //REKLAM YÜKLE
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            player.stop();
            player.release();
        }
        catch (Exception e1)
        {

        }
        overridePendingTransition(R.anim.left, R.anim.right);

    }

    @Override
    public void onClick(View v) {
        selectedId=v.getId();
        resetSoundViews();
        try{
            player.stop();
            player.release();
        }
        catch (Exception e1)
        {
        }
        // getIdentifier returns 0 when no raw resource of that name exists.
        int ses_id=getResources().getIdentifier("ses"+selectedId,"raw", getPackageName());
        soundIcons[v.getId()].setVisibility(View.VISIBLE);
        soundLabels[v.getId()].setTextColor(Color.RED);
        player = MediaPlayer.create(getApplicationContext(), ses_id);
        // MediaPlayer.create already returns a prepared player, so an exception from this prepare
        // is swallowed and start follows.
        try {
            player.prepare();
        }
        catch(Exception e)
        {

        }
        player.start();


    }

    /**
     * Stops and releases the preview so it does not keep playing after the screen leaves the
     * foreground.
     */
    protected void onPause() {
        try{
            player.stop();
            player.release();
        }
        catch (Exception e1)
        {

        }
        super.onPause();

    }
}

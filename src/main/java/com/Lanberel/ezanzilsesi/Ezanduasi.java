/*
 * Plays one recorded prayer sound when the screen's button is pressed and stops it when the screen
 * goes away. Each press stops and releases the current player before creating a new one, so only
 * one plays at a time. The empty catch blocks absorb calls made while the player is still null,
 * before the first press.
 */
package com.Lanberel.ezanzilsesi;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Ezanduasi extends Activity implements View.OnClickListener {

    MediaPlayer mediaPlayer;
    Boolean aktif = true;

    /**
     * Back stops and releases the player, then closes the screen with a slide animation.
     */
    public void onBackPressed() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        catch(Exception e) {}
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    public void onStop() {
        super.onStop();
        try {
            // The player is only stopped here, not released. A later press releases it before
            // creating a new one, and onDestroy releases the last one.
            mediaPlayer.stop();
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            mediaPlayer.release();
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
        if (v.getId()==R.id.button_ezanduasi) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.ses16);
            mediaPlayer.start();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ezanduasi);

        Button button_duala = findViewById(R.id.button_ezanduasi);
        button_duala.setOnClickListener(this);
    }
}

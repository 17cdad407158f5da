/*
 * Lets the user set how many extra minutes the alarm uses for one prayer slot, chosen by the
 * "vakitkodu" extra. onCreate reads the slot code and shows the stored offset for it. The minus
 * and plus buttons change the shared dakika counter within 1 to 90. The confirm button saves the
 * shown text through PrefStore and returns to Bildirim_once.
 */
package com.Lanberel.ezanzilsesi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import prayer.AppState;
import prayer.PrefStore;

public class Dakikalar extends AppCompatActivity {

    /**
     * kod 99 marks that no slot code was received; dakika stays at 45 only when kod is none of 0
     * to 5.
     */
    int kod=99,dakika=45;
    TextView tv_dk;
    PrefStore prefStore=new PrefStore();

    private void reklam_goster(){ //reklamları yükler fonksiyon
        PrayerTimeManager prayerTimeManager=new PrayerTimeManager();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = prayerTimeManager.createAdRequest();
        mAdView.loadAd(adRequest);
    }


    private void varsayilansureyiyerlestir(){

        // Codes 0 to 5 map to the six stored offsets in AppState.alarmSettings. The stored value
        // is shown as it is, since the 1 to 90 bounds apply only when a button is pressed.
        if (kod==0)dakika=AppState.alarmSettings.imsakExtraOffset;
        else if (kod==1) dakika=AppState.alarmSettings.gunesExtraOffset;
        else if (kod==2) dakika=AppState.alarmSettings.ogleExtraOffset;
        else if (kod==3) dakika=AppState.alarmSettings.ikindiExtraOffset;
        else if (kod==4) dakika=AppState.alarmSettings.aksamExtraOffset;
        else if (kod==5) dakika=AppState.alarmSettings.yatsiExtraOffset;
        tv_dk.setText(String.valueOf(dakika));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_lyt);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, so only an explicit 99 reaches the error branch
        // below.
        kod=extras.getInt("vakitkodu");
        if(kod==99){
            Toast.makeText(this, "Bir hata meydana geldi. Lütfen işlemi tekrarlayın.", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        tv_dk=findViewById(R.id.tv_dk);
        varsayilansureyiyerlestir();

        ImageView iv_azalt=findViewById(R.id.img_azalt);
        ImageView iv_artir=findViewById(R.id.img_artir);

        iv_azalt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                dakika--;
                // Lower bound: from 1 a press gives 0, which is set back to 1.
                if(dakika<1)
                    dakika=1;
                tv_dk.setText(String.valueOf(dakika));
            }
        });

        iv_artir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                dakika++;
                // Upper bound: from 90 a press gives 91, which is set back to 90.
                if(dakika>90)
                    dakika=90;
                tv_dk.setText(String.valueOf(dakika));
            }
        });

        Button btn_tamam=findViewById(R.id.button_dk_tamam);
        btn_tamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // The label is updated every time dakika changes, so its text is the value that
                // gets saved for this slot.
                prefStore.saveExtraAlarmOffset(kod, tv_dk.getText().toString());
                Intent main = new Intent(Dakikalar.this, Bildirim_once.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });
        reklam_goster();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left, R.anim.right);
    }
}

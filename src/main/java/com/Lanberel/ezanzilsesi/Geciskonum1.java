/*
 * Lets the user choose between automatic GPS location and picking a place from a list. The switch
 * writes the choice through PrefStore. refreshGpsState then rereads it and checks location
 * permission; if GPS is on, it starts the location client and the polling that fills
 * AppState.locationInfo. A Runnable on the activity's Handler redraws the found place every 2
 * seconds while AppState.gpsEnabled is true. Tapping the action text or icon either explains an
 * error, sends the location and moves on to MainActivity, or opens Xvakitler for a manual choice.
 */
package com.Lanberel.ezanzilsesi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import prayer.AppState;
import app.prayer.PrayerApi;
import prayer.PrefStore;

import java.net.MalformedURLException;

public class Geciskonum1 extends AppCompatActivity{
    PrefStore gpsHelper=new PrefStore();
    PrayerTimeManager networkHelper=new PrayerTimeManager();

    TextView gpsCityText, actionText, gpsHintText;
    Switch autoSwitch;
    Handler handler=new Handler();

    /**
     * Without either fine or coarse permission, GPS is forced off and stored as "0". setChecked
     * re-enters the switch listener only when the checked state actually changes. That inner pass
     * calls this method again, finds the switch already in the wanted state and ends, so the
     * recursion stops after one round.
     */
    private void refreshGpsState(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            AppState.gpsEnabled =false;
            autoSwitch.setChecked(false);
            gpsHelper.saveGpsState(this,"0");
            gpsCityText.setText("GPS Kullanımı Kapalı.");
            return;
        }
        gpsHelper.loadGpsState(this);
        if (AppState.gpsEnabled){
            networkHelper.startLocationClient();
            autoSwitch.setChecked(true);
            startLocationPolling();
        } else
            gpsCityText.setText("GPS Kullanımı Kapalı");
    }

    /**
     * Shows the error label when there is no network, or when updateLocation leaves
     * AppState.locationInfo null; otherwise starts the poller at once.
     */
    private void startLocationPolling(){
        if (!networkHelper.isNetworkConnected(this)){
            Toast.makeText(this, "İnternet Bağlantısı Yok!", Toast.LENGTH_LONG).show();
            showLocationError();
            return;
        }
        networkHelper.updateLocation();
        if (AppState.locationInfo == null){
            Log.i("NULL DEGER", "array hatasıyla ilgili");
            showLocationError();
            return;
        }
        handler.postDelayed(locationPoller, 0);
    }

    Runnable locationPoller=new Runnable() {
        @Override
        public void run() {
            if (AppState.gpsEnabled == false)
                return;
            // Elements 3, 4 and 5 are joined by dashes, so a, b, c shows as "a-b-c". A null
            // element 3 shows the error label instead, but polling continues.
            if (AppState.locationInfo[3] == null)
                showLocationError();
            else{
                gpsCityText.setText(AppState.locationInfo[3] + "-" + AppState.locationInfo[4] + "-" + AppState.locationInfo[5]);
                actionText.setText("Devam Et");
                gpsHintText.setText("DİKKAT! Otomatik kontrol yapılacağı için Ana Ekranın sol üst köşesindeki GPS simgesi kaldırılacak.");
            }
            // Reschedules itself every 2000 ms; the chain ends only when gpsEnabled turns false or
            // the callbacks are removed in onDestroy.
            handler.postDelayed(this, 2000);
        }
    };

    private void showLocationError(){
        gpsCityText.setText("HATA");
        actionText.setText("Bilgi Ver");
    }

    private void openLocationChoice(){
        // The error label set by showLocationError makes the action open an explanation dialog
        // instead of navigating.
        if (gpsCityText.getText().equals("HATA")){
            showErrorDialog("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\nE-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\nOlası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\nBir süre sonra tekrar deneyebilirsiniz.");
            return;
        }
        if (autoSwitch.isChecked()){
            // With the switch on, missing location data triggers one more polling attempt, but
            // sending the location and moving to MainActivity follow either way.
            if (AppState.locationInfo == null)
                startLocationPolling();
            new PrayerApi().sendLocation(this);
        } else {
            // With the switch off, the list screen opens and this screen is not finished.
            startActivity(new Intent(this, Xvakitler.class));
            return;
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void showInfoDialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bilgi");
        builder.setMessage(str);
        builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int id){
                // Closing the info dialog rechecks permission, so a grant given in the meantime
                // takes effect at once.
                refreshGpsState();
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showErrorDialog(String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("HATA");
        builder.setMessage(str);
        builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void onBackPressed(){
        // After the default back handling, MainActivity is brought forward with CLEAR_TOP, which
        // removes activities above it if it is already on the stack.
        super.onBackPressed();
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.left, R.anim.right);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geciskonum1);

        AppState.activity = this;
        try {
            // A malformed service URL is only logged, and setup goes on with the location client.
            networkHelper.selectServiceUrl();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        networkHelper.startLocationClient();

        autoSwitch = (Switch) findViewById(R.id.sw_otomatikvakit);
        actionText = (TextView) findViewById(R.id.tv_kendinsec);
        gpsHintText = (TextView) findViewById(R.id.tv_gpsaltsatir);

        actionText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                openLocationChoice();
            }
        });

        ImageView gotolist = (ImageView) findViewById(R.id.iv_kendinsec);
        gotolist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                openLocationChoice();
            }
        });

        gpsCityText = (TextView) findViewById(R.id.tv_gpssehri);

        // Turning the switch on without permission asks for it and explains why, instead of saving
        // "1". Turning it off saves "0" and resets the texts. Either way, refreshGpsState then
        // brings the screen in line with the stored state.
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (ContextCompat.checkSelfPermission(Geciskonum1.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Geciskonum1.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                        new PrayerTimeManager().requestLocationPermission(Geciskonum1.this);
                        showInfoDialog("Cihazınızın Konum Bilgilerine Erişim İzni vermeden GPS kullanılamaz. Cihaz ayarlarınızdan uygulamamıza Konum Bilgilerine Erişim İzni veriniz.");
                    } else
                        gpsHelper.saveGpsState(Geciskonum1.this, "1");
                } else {
                    actionText.setText("Listeden Seçin");
                    gpsHelper.saveGpsState(Geciskonum1.this, "0");
                    gpsHintText.setText("GPS Konumunu elle ayarlamak için Ana Ekranın sol üst köşesindeki GPS simgesine dokunabilirsiniz.");
                }
                refreshGpsState();
            }
        });
        // Runs after all listeners are attached, so a switch change made here goes through the
        // listener above.
        refreshGpsState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes after 2 s only when a place name at element 3 is already known.
        if (AppState.locationInfo != null)
            if (AppState.locationInfo[3] != null)
                handler.postDelayed(locationPoller, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left through "Devam Et" or back stops polling.
        handler.removeCallbacks(locationPoller);
    }
}

/*
 * Monthly prayer-time screen that reads every row of the local ezan_tbl table and adds one
 * inflated row view per record to a scroll view. Each row shows the stored date with its weekday,
 * a Hijri day and month where java.time is available, and the six stored times. The row whose date
 * string matches today's is painted blue and kept in aktif, and a two-second timer later scrolls
 * to it. The database opened in onCreate stays open until onDestroy closes it.
 */
package com.Lanberel.ezanzilsesi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class Aylikliste extends AppCompatActivity {
    SQLiteDatabase database;

    private LayoutInflater inflater;
    ScrollView scroll;
    LinearLayout listLayout;
    /**
     * Today as dd.MM.yyyy in the default locale. It must be set before loadImsakiye, because
     * createRow compares each row's tarih to it.
     */
    String bugun;
    /**
     * Holds the last row that matched today. It stays null when no stored date matches, and the
     * scroll is then skipped.
     */
    View aktif = null;

    /**
     * Creating the table when it is missing lets the SELECT in loadImsakiye return no rows on a
     * fresh install instead of failing.
     */
    private void openDatabase() {
        database = openOrCreateDatabase("EzanVT", Context.MODE_PRIVATE, null);
        String sorgu3 = "CREATE TABLE IF NOT EXISTS ezan_tbl(kimlikno VARCHAR,tarih VARCHAR,ulke VARCHAR,sehir VARCHAR,imsak VARCHAR,gunes VARCHAR,ogle VARCHAR,ikindi VARCHAR,aksam VARCHAR,yatsi VARCHAR,songuncelleme VARCHAR);";
        database.execSQL(sorgu3);

    }


    private void loadImsakiye() {

        // The query has no ORDER BY, so rows appear in whatever order SQLite returns them.
        Cursor c2 = database.rawQuery("SELECT * FROM ezan_tbl", null);

        // moveToFirst is false for an empty table, so no rows are added and no scroll timer
        // starts.
        if (c2.moveToFirst()) {
            // Runs getCount times and advances with moveToNext at the end of each pass. Columns
            // are read by name, and getColumnIndexOrThrow throws if one is missing.
            for (int i = 0; i < c2.getCount(); i++) {

                String gun = c2.getString(c2.getColumnIndexOrThrow("tarih"));
                String s2_imsak = c2.getString(c2.getColumnIndexOrThrow("imsak"));
                String s3_gunes = c2.getString(c2.getColumnIndexOrThrow("gunes"));
                String s4_ogle = c2.getString(c2.getColumnIndexOrThrow("ogle"));
                String s5_ikindi = c2.getString(c2.getColumnIndexOrThrow("ikindi"));
                String s6_aksam = c2.getString(c2.getColumnIndexOrThrow("aksam"));
                String s7_yatsi = c2.getString(c2.getColumnIndexOrThrow("yatsi"));
                View v = createRow(gun, s2_imsak, s3_gunes, s4_ogle, s5_ikindi, s6_aksam, s7_yatsi);
                listLayout.addView(v);
                c2.moveToNext();
            }

            // Scroll to today's row once the list has been laid out
            new CountDownTimer(2000, 100) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (aktif != null) {
                        // Subtracting the row's own height leaves one row of space above it. For
                        // example, a top of 1200 and a height of 100 scroll to 1100.
                        scroll.smoothScrollTo(0, aktif.getTop() - aktif.getHeight());
                    }
                }
            }.start();


        }
        // Any exception from close is swallowed.
        try {
            c2.close();
        } catch (Exception e) {
        }


    }

    /**
     * Builds one row view. If tarih does not parse as dd.MM.yyyy, the raw string is shown
     * unchanged, and a row equal to today is highlighted.
     */
    public View createRow(
            final String gun, final String s2_imsak, final String s3_gunes, final String s4_ogle, final String s5_ikindi, final String s6_aksam, final String s7_yatsi) {

        View v = inflater.inflate(R.layout.imsakiyesatiri_lyt, null);
        TextView tv_1_gun = v.findViewById(R.id.TextView_imsk_trh);
        TextView tv_1_gun_hicri = v.findViewById(R.id.TextView_imsk_trh_hicri);
        TextView tv2 = v.findViewById(R.id.tv_imsk_1_imsak);
        TextView tv3 = v.findViewById(R.id.tv_imsk_2_gunes);
        TextView tv4 = v.findViewById(R.id.tv_imsk_3_ogle);
        TextView tv5 = v.findViewById(R.id.tv_imsk_4_iknd);
        TextView tv6 = v.findViewById(R.id.tv_imsk_5_aksam);
        TextView tv7 = v.findViewById(R.id.tv_imsk_6_yasti);

        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // EEEE adds the weekday name in the default locale after the same dd.MM.yyyy text.
        DateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy EEEE", Locale.getDefault());
        String gunYazi = gun;
        Date date = null;
        try {
            date = formatter.parse(gun);
            gunYazi = formatter2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String hicriTarih = "";
        // java.time needs API 26; on older releases, and for input not in this pattern, the Hijri
        // line stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Besides pattern mismatches, the conversion throws DateTimeException for dates
                // outside the range HijrahDate supports, and that is caught below too.
                HijrahDate miladi = HijrahDate.from(LocalDate.parse(gun, DateTimeFormatter.ofPattern("dd.MM.yyyy")));

                String gun_ = DateTimeFormatter.ofPattern("d").format(miladi);
                String ay = DateTimeFormatter.ofPattern("MMMM").format(miladi);
                String yil = DateTimeFormatter.ofPattern("yyyy").format(miladi);
                // Only the Hijri day, without a leading zero, and the month name are joined,
                // separated by a space.
                hicriTarih = gun_ + " " + ay;
            } catch (DateTimeException e) {
                e.printStackTrace();
            }
        }

        tv_1_gun.setText(gunYazi);

        tv_1_gun_hicri.setText(hicriTarih);
        tv2.setText(s2_imsak);
        tv3.setText(s3_gunes);
        tv4.setText(s4_ogle);
        tv5.setText(s5_ikindi);
        tv6.setText(s6_aksam);
        tv7.setText(s7_yatsi);

        // This is an exact string comparison. If several rows carry today's date, aktif ends up as
        // the last one inflated.
        if (gun.equals(bugun)) {
            v.setBackgroundColor(Color.BLUE);
            aktif = v;
        }

        return v;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aylikliste);
        openDatabase();
        scroll = (ScrollView) findViewById(R.id.aylikskrol);
        // Must be set before loadImsakiye, because createRow inflates every row through it.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listLayout = (LinearLayout) findViewById(R.id.lnr_imsakiye_liste);

        Date bugunTarih = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        bugun = sdf.format(bugunTarih);

        loadImsakiye();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate.
        database.close();
    }
}

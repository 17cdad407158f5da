/*
 * Keeps the chosen location and the downloaded prayer times in the private SQLite database
 * "EzanVT". The location is one row of ezan_tbl_hizli with kimlikno '1'. readLocation creates that
 * row with "0" values if it is missing, and saveLocation calls readLocation first so its update
 * has a row to change. saveTimes replaces all of ezan_tbl with the days from a
 * GetDiyanetVakitResult JSON array, plus a copy of the first day dated one day earlier. Each
 * method reopens db through openDatabase; only saveTimes closes it at the end.
 */
package app.prayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayerDatabase2 {

    /**
     * Replaced by each call to openDatabase, so a handle taken from it stays valid only until the
     * next method call.
     */
    public SQLiteDatabase db;

    private void openDatabase(Context ctx) {
        try {
            // On the first call db is still null, and the resulting exception is swallowed here.
            db.close();
        } catch (Exception ignore) {}
        db = ctx.openOrCreateDatabase("EzanVT", android.content.Context.MODE_PRIVATE, null);
    }

    /**
     * Returns ulke, sehir, ilce, ulkekod, sehirkod, ilcekod in that order, or six "0" strings
     * right after creating the row.
     */
    public String[] readLocation(Context ctx) {
        openDatabase(ctx);
        String[] out = new String[6];
        Cursor cursor = db.rawQuery("SELECT * FROM ezan_tbl_hizli WHERE kimlikno='1'", null);
        if (cursor.moveToFirst()) {
            out[0] = cursor.getString(cursor.getColumnIndex("ulke"));
            out[1] = cursor.getString(cursor.getColumnIndex("sehir"));
            out[2] = cursor.getString(cursor.getColumnIndex("ilce"));
            out[3] = cursor.getString(cursor.getColumnIndex("ulkekod"));
            out[4] = cursor.getString(cursor.getColumnIndex("sehirkod"));
            out[5] = cursor.getString(cursor.getColumnIndex("ilcekod"));
        } else {
            db.execSQL("INSERT INTO ezan_tbl_hizli VALUES('1','0','0','0','0','0','0');");
            out[0] = "0"; out[1] = "0"; out[2] = "0"; out[3] = "0"; out[4] = "0"; out[5] = "0";
        }
        try { cursor.close(); } catch (Exception ignore) {}
        return out;
    }

    public void saveLocation(Context ctx, String ulke, String sehir, String ilce, String ulkekod, String sehirkod, String ilcekod) {
        // Called for its side effects: it opens db and makes sure the kimlikno '1' row exists for
        // the update.
        readLocation(ctx);
        ContentValues values = new ContentValues();
        values.put("kimlikno", "1");
        values.put("ulke", ulke);
        values.put("sehir", sehir);
        values.put("ilce", ilce);
        values.put("ulkekod", ulkekod);
        values.put("sehirkod", sehirkod);
        values.put("ilcekod", ilcekod);
        db.update("ezan_tbl_hizli", values, "kimlikno = ?; ", new String[]{"1"});
    }

    public void saveTimes(Context ctx, String json, String sehir, String ilce, String ulkekod) {
        openDatabase(ctx);
        // The old rows are deleted before parsing, so a JSON string that cannot be parsed leaves
        // the table empty.
        db.execSQL("DELETE FROM ezan_tbl");
        boolean firstRun = false;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray days = root.getJSONArray("GetDiyanetVakitResult");
            int id = 0;
            // Starts at index 1, so element 0 of the array is never stored. With 31 elements, 30
            // days are stored, plus one previous-day row, giving ids 1 to 31.
            for (int i = 1; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                String tarih = day.getString("tarih");
                String imsak = day.getString("imsak");
                String gunes = day.getString("gunes");
                String ogle = day.getString("ogle");
                String ikindi = day.getString("ikindi");
                String aksam = day.getString("aksam");
                String yatsi = day.getString("yatsi");

                // Before the first entry, the previous day is stored as well with the same times.
                if (!firstRun) {
                    firstRun = true;
                    PrayerApi api = new PrayerApi();
                    DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    // If the first date does not parse, the extra row is skipped and id is not
                    // advanced, because ++id is only evaluated inside the insert.
                    try {
                        Date parsed = sdf.parse(tarih);
                        db.execSQL("INSERT INTO ezan_tbl VALUES(?,?,?,?,?,?,?,?,?,?,?);", new Object[]{String.valueOf(++id), api.formatPreviousDay(parsed), sehir, ilce, imsak, gunes, ogle, ikindi, aksam, yatsi, ulkekod});
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                db.execSQL("INSERT INTO ezan_tbl VALUES(?,?,?,?,?,?,?,?,?,?,?);", new Object[]{String.valueOf(++id), tarih, sehir, ilce, imsak, gunes, ogle, ikindi, aksam, yatsi, ulkekod});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closes the handle here, unlike readLocation and saveLocation, which leave it open.
        db.close();
    }
}

/*
 * Keeps the prayer app's settings and daily prayer times in the private SQLite database "EzanVT"
 * and copies them into static AppState fields, with two plain strings kept in the "VAKIT"
 * SharedPreferences instead. Each settings loader opens the database, reads the single row keyed
 * by kimlikno 1 and inserts a default row when none exists. The savers then update that row.
 * importPrayerTimes refills ezan_tbl from a JSON response, and loadTodayTimes reads today's row
 * into AppState.dayData, which updateLastUpdate and loadReminderTimes rely on afterwards. Every
 * method that opens the database replaces the shared AppState.database handle, and the other
 * methods read that handle.
 */
package prayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;

import com.Lanberel.ezanzilsesi.PrayerTimeManager;

import app.prayer.PrayerApi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefStore {
    /**
     * Assigns the shared AppState.database handle, using AppState.appContext when no context is
     * passed. Callers run queries on AppState.database straight after this call, so it must come
     * before any query or update.
     */
    private void openDatabase(Context context) {
        if (context == null)
            AppState.database = AppState.appContext.openOrCreateDatabase("EzanVT", Context.MODE_PRIVATE, null);
        else
            AppState.database = context.openOrCreateDatabase("EzanVT", Context.MODE_PRIVATE, null);
    }

    /**
     * A null context falls back to AppState.appContext, as openDatabase also does.
     */
    public void loadGpsState(Context context) {
        if (context == null)
            context = AppState.appContext;
        openDatabase(context);
        Cursor cursor = AppState.database.rawQuery("SELECT * FROM ezan_tbl_gps WHERE kimlikno='1'", null);
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            // Only the exact text "1" turns GPS on; any other stored value turns it off.
            AppState.gpsEnabled = (cursor.getString(cursor.getColumnIndexOrThrow("gpskullan")).equals("1"));
        }
        else {
            // With no row, a default row with the flag "0" is inserted, and AppState.gpsEnabled
            // keeps whatever value it already had.
            AppState.database.execSQL("INSERT INTO ezan_tbl_gps VALUES('1','0');");
        }
        // A failure while closing the cursor is swallowed so that it cannot undo the state already
        // loaded.
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Always replaces AppState.alarmSettings with a fresh object, which drops any extra-alarm
     * fields read earlier. loadExtraAlarmSettings keeps an existing object, so when both are
     * needed it has to run after this method.
     */
    public void loadAlarmSettings() {
        AppState.alarmSettings = new AlarmSettings();
        openDatabase(AppState.appContext);
        Cursor cursor = AppState.database.rawQuery("SELECT * FROM ezan_b_tbl WHERE kimlikno=1", null);
        // Slots 0 to 5 stand for imsak, gunes, ogle, ikindi, aksam and yatsi in that order.
        // saveAlarmSetting and saveAlarmSound use the same index order.
        String[] alarmStates = new String[6];
        String[] soundNames = new String[6];
        if (cursor.moveToFirst()) {
            alarmStates[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak_b"));
            alarmStates[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes_b"));
            alarmStates[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle_b"));
            alarmStates[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi_b"));
            alarmStates[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam_b"));
            alarmStates[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi_b"));
            soundNames[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak_s"));
            soundNames[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes_s"));
            soundNames[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle_s"));
            soundNames[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi_s"));
            soundNames[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam_s"));
            soundNames[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi_s"));
        }
        else {
            // The in-memory defaults below are assigned directly and are not read back from this
            // inserted row. Keep the two in step when changing either one.
            AppState.database.execSQL("INSERT INTO ezan_b_tbl VALUES('1','0','1','0','1','1','1','1','1','3','1','1','1','1','0','0','0','0','0','0','0');");
            alarmStates[0] = "1";
            alarmStates[1] = "0";
            alarmStates[2] = "1";
            alarmStates[3] = "1";
            alarmStates[4] = "1";
            alarmStates[5] = "1";
            soundNames[0] = "0";
            soundNames[1] = "3";
            soundNames[2] = "0";
            soundNames[3] = "0";
            soundNames[4] = "0";
            soundNames[5] = "0";
        }
        try {
            cursor.close();
        } catch (Exception ignored) {
        }
        AppState.alarmSettings.imsakEnabled = alarmStates[0].equals("1");
        AppState.alarmSettings.gunesEnabled = alarmStates[1].equals("1");
        AppState.alarmSettings.ogleEnabled = alarmStates[2].equals("1");
        AppState.alarmSettings.ikindiEnabled = alarmStates[3].equals("1");
        AppState.alarmSettings.aksamEnabled = alarmStates[4].equals("1");
        AppState.alarmSettings.yatsiEnabled = alarmStates[5].equals("1");
        Resources resources = AppState.appContext.getResources();
        String packageName = AppState.appContext.getPackageName();
        // The raw resource name is "ses" followed by the stored sound number, so a sound number of
        // "3" looks up "ses3". getIdentifier returns 0 when no resource has that name.
        AppState.alarmSettings.imsakSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[0]).toString(), "raw", packageName);
        AppState.alarmSettings.gunesSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[1]).toString(), "raw", packageName);
        AppState.alarmSettings.ogleSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[2]).toString(), "raw", packageName);
        AppState.alarmSettings.ikindiSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[3]).toString(), "raw", packageName);
        AppState.alarmSettings.aksamSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[4]).toString(), "raw", packageName);
        AppState.alarmSettings.yatsiSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[5]).toString(), "raw", packageName);
        // The stored sound numbers are parsed as integers, so text that is not numeric throws
        // NumberFormatException here, after the fields above have already been set.
        AppState.alarmSettings.imsakSoundNo = Integer.valueOf(soundNames[0]);
        AppState.alarmSettings.gunesSoundNo = Integer.valueOf(soundNames[1]);
        AppState.alarmSettings.ogleSoundNo = Integer.valueOf(soundNames[2]);
        AppState.alarmSettings.ikindiSoundNo = Integer.valueOf(soundNames[3]);
        AppState.alarmSettings.aksamSoundNo = Integer.valueOf(soundNames[4]);
        AppState.alarmSettings.yatsiSoundNo = Integer.valueOf(soundNames[5]);
    }

    /**
     * Creates AlarmSettings only when none exists, so the main alarm fields set by
     * loadAlarmSettings survive this call.
     */
    public void loadExtraAlarmSettings() {
        if (AppState.alarmSettings == null) {
            AppState.alarmSettings = new AlarmSettings();
        }
        String[] alarmStates;
        String[] soundNames;
        String[] offsets;
        Cursor cursor;
        openDatabase(AppState.appContext);
        // Reads the same six prayers as the main alarms, with three columns each: the on/off state
        // (_ob), the sound number (_os) and the offset in minutes (_od).
        cursor = AppState.database.rawQuery("SELECT * FROM ezan_ob_tbl WHERE kimlikno=1", null);
        alarmStates = new String[6];
        soundNames = new String[6];
        offsets = new String[6];
        if (cursor.moveToFirst()) {
            alarmStates[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak_ob"));
            alarmStates[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes_ob"));
            alarmStates[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle_ob"));
            alarmStates[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi_ob"));
            alarmStates[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam_ob"));
            alarmStates[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi_ob"));
            soundNames[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak_os"));
            soundNames[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes_os"));
            soundNames[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle_os"));
            soundNames[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi_os"));
            soundNames[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam_os"));
            soundNames[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi_os"));
            offsets[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak_od"));
            offsets[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes_od"));
            offsets[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle_od"));
            offsets[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi_od"));
            offsets[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam_od"));
            offsets[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi_od"));
        }
        else {
            // The defaults turn the extra alarm on for every prayer except imsak, with sound "3"
            // and a 45-minute offset. As in loadAlarmSettings, the in-memory values below are set
            // separately from this inserted row.
            AppState.database.execSQL("INSERT INTO ezan_ob_tbl VALUES('1','0','0','1','1','1','1','1','3','3','3','3','3','3','45','45','45','45','45','45','0');");
            alarmStates[0] = "0";
            alarmStates[1] = "1";
            alarmStates[2] = "1";
            alarmStates[3] = "1";
            alarmStates[4] = "1";
            alarmStates[5] = "1";
            soundNames[0] = "3";
            soundNames[1] = "3";
            soundNames[2] = "3";
            soundNames[3] = "3";
            soundNames[4] = "3";
            soundNames[5] = "3";
            offsets[0] = "45";
            offsets[1] = "45";
            offsets[2] = "45";
            offsets[3] = "45";
            offsets[4] = "45";
            offsets[5] = "45";
        }
        try {
            cursor.close();
        } catch (Exception ignored) {

        }
        AppState.alarmSettings.imsakExtraEnabled = alarmStates[0].equals("1");
        AppState.alarmSettings.gunesExtraEnabled = alarmStates[1].equals("1");
        AppState.alarmSettings.ogleExtraEnabled = alarmStates[2].equals("1");
        AppState.alarmSettings.ikindiExtraEnabled = alarmStates[3].equals("1");
        AppState.alarmSettings.aksamExtraEnabled = alarmStates[4].equals("1");
        AppState.alarmSettings.yatsiExtraEnabled = alarmStates[5].equals("1");
        Resources resources = AppState.appContext.getResources();
        String packageName = AppState.appContext.getPackageName();
        // The sound resource is resolved with the same "ses" plus number rule used for the main
        // alarms.
        AppState.alarmSettings.imsakExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[0]).toString(), "raw", packageName);
        AppState.alarmSettings.gunesExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[1]).toString(), "raw", packageName);
        AppState.alarmSettings.ogleExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[2]).toString(), "raw", packageName);
        AppState.alarmSettings.ikindiExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[3]).toString(), "raw", packageName);
        AppState.alarmSettings.aksamExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[4]).toString(), "raw", packageName);
        AppState.alarmSettings.yatsiExtraSoundRes = resources.getIdentifier(new StringBuilder().append("ses").append(soundNames[5]).toString(), "raw", packageName);
        AppState.alarmSettings.imsakExtraSoundNo = Integer.valueOf(soundNames[0]);
        AppState.alarmSettings.gunesExtraSoundNo = Integer.valueOf(soundNames[1]);
        AppState.alarmSettings.ogleExtraSoundNo = Integer.valueOf(soundNames[2]);
        AppState.alarmSettings.ikindiExtraSoundNo = Integer.valueOf(soundNames[3]);
        AppState.alarmSettings.aksamExtraSoundNo = Integer.valueOf(soundNames[4]);
        AppState.alarmSettings.yatsiExtraSoundNo = Integer.valueOf(soundNames[5]);
        // The offsets are whole minutes, which loadReminderTimes later subtracts from each prayer
        // time. For example, with the default of 45 and an ogle time of 13:10, the reminder is
        // 12:25.
        AppState.alarmSettings.imsakExtraOffset = Integer.valueOf(offsets[0]);
        AppState.alarmSettings.gunesExtraOffset = Integer.valueOf(offsets[1]);
        AppState.alarmSettings.ogleExtraOffset = Integer.valueOf(offsets[2]);
        AppState.alarmSettings.ikindiExtraOffset = Integer.valueOf(offsets[3]);
        AppState.alarmSettings.aksamExtraOffset = Integer.valueOf(offsets[4]);
        AppState.alarmSettings.yatsiExtraOffset = Integer.valueOf(offsets[5]);
    }

    /**
     * Returns six strings in this order: country, city and district names, then the country, city
     * and district codes. Every slot is "0" when no row exists; in that case the default row is
     * created too.
     */
    public String[] loadQuickLocation(Context context) {
        if (context == null)
            context = AppState.appContext;
        openDatabase(context);
        String[] strings = new String[6];
        Cursor cursor = AppState.database.rawQuery("SELECT * FROM ezan_tbl_hizli WHERE kimlikno='1'", null);
        if (cursor.moveToFirst()) {
            strings[0] = cursor.getString(cursor.getColumnIndexOrThrow("ulke"));
            strings[1] = cursor.getString(cursor.getColumnIndexOrThrow("sehir"));
            strings[2] = cursor.getString(cursor.getColumnIndexOrThrow("ilce"));
            strings[3] = cursor.getString(cursor.getColumnIndexOrThrow("ulkekod"));
            strings[4] = cursor.getString(cursor.getColumnIndexOrThrow("sehirkod"));
            strings[5] = cursor.getString(cursor.getColumnIndexOrThrow("ilcekod"));
        }
        else {
            AppState.database.execSQL("INSERT INTO ezan_tbl_hizli VALUES('1','0','0','0','0','0','0');");
            strings[0] = "0";
            strings[1] = "0";
            strings[2] = "0";
            strings[3] = "0";
            strings[4] = "0";
            strings[5] = "0";
        }
        try {
            cursor.close();
        } catch (Exception ignored) {

        }
        return strings;

    }

    /**
     * Calls loadGpsState first for its side effects: it opens the database and makes sure the row
     * exists. An update on a missing row would change nothing.
     */
    public void saveGpsState(Context context, String state) {
        loadGpsState(context);
        ContentValues cValues = new ContentValues();
        cValues.put("kimlikno", "1");
        cValues.put("gpskullan", state);
        AppState.database.update("ezan_tbl_gps", cValues, "kimlikno = ?; ", new String[]{"1"});
        // The in-memory flag is set from the argument, not read back from the database.
        AppState.gpsEnabled = state.equals("1");
    }

    /**
     * Calls isGeneralFlagSet only to open the database and create the row if it is missing. Its
     * return value is ignored.
     */
    public void saveGeneralFlag(boolean flag) {
        isGeneralFlagSet();
        String str;
        ContentValues cValues = new ContentValues();
        if (!flag) {
            str = "0";
        }
        else {
            str = "1";
        }
        cValues.put("alan1", str);
        // Writes "1" for true and "0" for false, and isGeneralFlagSet treats every value except
        // "0" as set.
        AppState.database.update("ezan_genel", cValues, "kimlikno=1", null);

    }

    /**
     * Stores the main alarm on/off state for prayer index 0 to 5 as text. With any other index no
     * column is added, and SQLiteDatabase.update throws IllegalArgumentException for empty values.
     */
    public void saveAlarmSetting(int index, int state) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        switch (index) {
            case 0:
                values.put("imsak_b", String.valueOf(state));
                break;
            case 1:
                values.put("gunes_b", String.valueOf(state));
                break;
            case 2:
                values.put("ogle_b", String.valueOf(state));
                break;
            case 3:
                values.put("ikindi_b", String.valueOf(state));
                break;
            case 4:
                values.put("aksam_b", String.valueOf(state));
                break;
            case 5:
                values.put("yatsi_b", String.valueOf(state));
                break;
        }
        // The row is not created here and AppState.alarmSettings is not refreshed.
        // loadAlarmSettings must run before the change is seen in memory.
        AppState.database.update("ezan_b_tbl", values, "kimlikno=1", null);
    }

    /**
     * Stores the extra-alarm on/off state for prayer index 0 to 5 in ezan_ob_tbl, under the same
     * index rules as saveAlarmSetting.
     */
    public void saveExtraAlarmSetting(int index, int state) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        switch (index) {
            case 0:
                values.put("imsak_ob", String.valueOf(state));
                break;
            case 1:
                values.put("gunes_ob", String.valueOf(state));
                break;
            case 2:
                values.put("ogle_ob", String.valueOf(state));
                break;
            case 3:
                values.put("ikindi_ob", String.valueOf(state));
                break;
            case 4:
                values.put("aksam_ob", String.valueOf(state));
                break;
            case 5:
                values.put("yatsi_ob", String.valueOf(state));
                break;
        }
        AppState.database.update("ezan_ob_tbl", values, "kimlikno=1", null);
    }

    /**
     * Stores the offset text exactly as given. loadExtraAlarmSettings parses it with
     * Integer.valueOf, so a value that is not numeric makes that later load throw.
     */
    public void saveExtraAlarmOffset(int index, String minutes) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        switch (index) {
            case 0:
                values.put("imsak_od", minutes);
                break;
            case 1:
                values.put("gunes_od", minutes);
                break;
            case 2:
                values.put("ogle_od", minutes);
                break;
            case 3:
                values.put("ikindi_od", minutes);
                break;
            case 4:
                values.put("aksam_od", minutes);
                break;
            case 5:
                values.put("yatsi_od", minutes);
                break;
        }
        // The row is selected with a bound "1" argument here, while saveAlarmSetting writes the
        // key inline.
        AppState.database.update("ezan_ob_tbl", values, "kimlikno = ?; ", new String[]{"1"});

    }

    /**
     * Stores the sound number of the main alarm for prayer index 0 to 5. loadAlarmSettings turns
     * it into the raw resource "ses" followed by the number.
     */
    public void saveAlarmSound(int index, int soundNo) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        switch (index) {
            case 0:
                values.put("imsak_s", String.valueOf(soundNo));
                break;
            case 1:
                values.put("gunes_s", String.valueOf(soundNo));
                break;
            case 2:
                values.put("ogle_s", String.valueOf(soundNo));
                break;
            case 3:
                values.put("ikindi_s", String.valueOf(soundNo));
                break;
            case 4:
                values.put("aksam_s", String.valueOf(soundNo));
                break;
            case 5:
                values.put("yatsi_s", String.valueOf(soundNo));
                break;
        }
        AppState.database.update("ezan_b_tbl", values, "kimlikno=1", null);
    }

    /**
     * Stores the sound number of the extra alarm for prayer index 0 to 5 in ezan_ob_tbl.
     */
    public void saveExtraAlarmSound(int index, int soundNo) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        switch (index) {
            case 0:
                values.put("imsak_os", String.valueOf(soundNo));
                break;
            case 1:
                values.put("gunes_os", String.valueOf(soundNo));
                break;
            case 2:
                values.put("ogle_os", String.valueOf(soundNo));
                break;
            case 3:
                values.put("ikindi_os", String.valueOf(soundNo));
                break;
            case 4:
                values.put("aksam_os", String.valueOf(soundNo));
                break;
            case 5:
                values.put("yatsi_os", String.valueOf(soundNo));
                break;
        }
        AppState.database.update("ezan_ob_tbl", values, "kimlikno = ?; ", new String[]{"1"});
    }

    /**
     * Calls loadQuickLocation only to open the database and create the default row, so the update
     * below always has a row to change. The returned array is ignored.
     */
    public void saveQuickLocation(Context context, String country, String city, String district, String countryCode, String cityCode, String districtCode) {
        loadQuickLocation(context);
        ContentValues values = new ContentValues();
        values.put("kimlikno", "1");
        values.put("ulke", country);
        values.put("sehir", city);
        values.put("ilce", district);
        values.put("ulkekod", countryCode);
        values.put("sehirkod", cityCode);
        values.put("ilcekod", districtCode);
        AppState.database.update("ezan_tbl_hizli", values, "kimlikno = ?; ", new String[]{"1"});
    }

    /**
     * Reads the weather text from the "VAKIT" preferences, returning an empty string when it has
     * never been set.
     */
    public String getWeather(Context context) {
        return context.getSharedPreferences("VAKIT", Context.MODE_PRIVATE).getString("hava", "");
    }

    /**
     * Reads the district text stored by setDistrict, returning an empty string when it is missing.
     */
    public String getDistrict(Context context) {
        return context.getSharedPreferences("VAKIT", Context.MODE_PRIVATE).getString("ilce", "");
    }

    /**
     * apply() makes the new value visible to later reads at once and writes it to disk in the
     * background.
     */
    public void setWeather(Context context, String weather) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VAKIT", Context.MODE_PRIVATE).edit();
        editor.putString("hava", weather);
        editor.apply();
    }

    /**
     * Stores the district in SharedPreferences, separate from the district columns in the SQLite
     * quick-location row.
     */
    public void setDistrict(Context context, String district) {
        SharedPreferences.Editor editor = context.getSharedPreferences("VAKIT", Context.MODE_PRIVATE).edit();
        editor.putString("ilce", district);
        editor.apply();

    }

    /**
     * Returns false only when alan1 is exactly "0". A missing row is created and the method
     * returns true.
     */
    public boolean isGeneralFlagSet() {
        openDatabase(AppState.appContext);
        // The key is joined into the SQL text as the literal 1.
        Cursor cursor = AppState.database.rawQuery("SELECT * FROM ezan_genel WHERE kimlikno=" + 1, null);
        boolean flag = true;
        if (cursor.moveToFirst()) {
            flag = !cursor.getString(cursor.getColumnIndexOrThrow("alan1")).equals("0");
        }
        else {
            AppState.database.execSQL("INSERT INTO ezan_genel VALUES('1','1','0','0');");
        }
        try {
            cursor.close();
        }
        catch (Exception ignored) {
        }
        return flag;

    }

    /**
     * Parses jsonContent, reads the "GetDiyanetVakitResult" array and writes one row per entry
     * into ezan_tbl, skipping the entry at position 0. The context is used only to open the
     * database.
     */
    public void importPrayerTimes(Context context, String jsonContent, String cityName, String countryName, String districtId) {
        Boolean isFirstDay = Boolean.FALSE;
        openDatabase(context);
        try {
            JSONObject jObject = new JSONObject(jsonContent);
            JSONArray arrayF = jObject.getJSONArray("GetDiyanetVakitResult");
            // The table is cleared only when the array holds at least one entry beyond position 0.
            // A response with zero or one entries leaves the stored times untouched.
            if (arrayF.length() > 1) {
                AppState.database.execSQL("DELETE FROM ezan_tbl");
            }

            // Row ids count up from 1. With three array entries, entry 1 gives id 1 (the derived
            // date) and id 2, and entry 2 gives id 3.
            int maxIndex = 0;
            for (int x = 1; x < arrayF.length(); x++) {
                JSONObject jObject1 = arrayF.getJSONObject(x);

                String makeDayDate = jObject1.getString("tarih");
                String clockImsak = jObject1.getString("imsak");
                String clockGunes = jObject1.getString("gunes");
                String clockOgle = jObject1.getString("ogle");
                String clockIkindi = jObject1.getString("ikindi");
                String clockAksam = jObject1.getString("aksam");
                String clockYatsi = jObject1.getString("yatsi");
                // the first entry's times are also stored under a date derived from its own date
                if (isFirstDay == Boolean.FALSE) {
                    isFirstDay = Boolean.TRUE;
                    PrayerApi prayerApi = new PrayerApi();
                    // Uses the same "dd.MM.yyyy" pattern as loadTodayTimes. Rows are later found
                    // by exact text comparison on tarih, so the date formats must match.
                    DateFormat dfFirstDay = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date date = dfFirstDay.parse(makeDayDate);
                        // The counter moves only after a successful parse, so when the date cannot
                        // be parsed the extra row is skipped and no id is used up.
                        int index = ++maxIndex;
                        String firstDay = prayerApi.formatPreviousDay(date);
                        AppState.database.execSQL("INSERT INTO ezan_tbl VALUES(?,?,?,?,?,?,?,?,?,?,?);",
                                new Object[]{String.valueOf(index), firstDay, cityName, countryName, clockImsak, clockGunes, clockOgle, clockIkindi, clockAksam, clockYatsi, districtId});
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int index = ++maxIndex;
                // The eleven values are bound as arguments, so the city, country and district text
                // are stored as given.
                AppState.database.execSQL("INSERT INTO ezan_tbl VALUES(?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{String.valueOf(index), makeDayDate, cityName, countryName, clockImsak, clockGunes, clockOgle, clockIkindi, clockAksam, clockYatsi, districtId});
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs AppState.dayData to be loaded first, because it reads dayData.dateString. It updates
     * songuncelleme on every stored row whose tarih matches that date exactly.
     */
    public void updateLastUpdate(String time) {
        openDatabase(AppState.appContext);
        ContentValues values = new ContentValues();
        values.put("songuncelleme", String.valueOf(time));
        // When no row exists for today, dateString is empty and no dated row matches.
        AppState.database.update("ezan_tbl", values, new StringBuilder().append("tarih = '").append(AppState.dayData.dateString).append("'").toString(), null);

        // The in-memory value is set whether or not any row was updated.
        AppState.dayData.lastUpdate = time;

    }

    /**
     * Loads the row whose tarih equals the device's current date formatted as dd.MM.yyyy, and sets
     * AppState.dataLoaded to show whether one was found.
     */
    public void loadTodayTimes() {
        boolean bool = false;
        openDatabase(AppState.appContext);
        // A new PrayerDayData replaces the old one before the query, so the previous day's values
        // never carry over.
        AppState.dayData = new PrayerDayData();
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String todayString = df.format(date);
        // The date is joined into the SQL text. Its format must match the tarih values written by
        // importPrayerTimes.
        String sql = "SELECT * FROM ezan_tbl WHERE tarih ='" + todayString + "';";
        Cursor cursor = AppState.database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            bool = true;
            AppState.dayData.dateString = cursor.getString(cursor.getColumnIndexOrThrow("tarih"));
            AppState.dayData.country = cursor.getString(cursor.getColumnIndexOrThrow("ulke"));
            AppState.dayData.city = cursor.getString(cursor.getColumnIndexOrThrow("sehir"));
            AppState.dayData.imsak = cursor.getString(cursor.getColumnIndexOrThrow("imsak"));
            AppState.dayData.gunes = cursor.getString(cursor.getColumnIndexOrThrow("gunes"));
            AppState.dayData.ogle = cursor.getString(cursor.getColumnIndexOrThrow("ogle"));
            AppState.dayData.ikindi = cursor.getString(cursor.getColumnIndexOrThrow("ikindi"));
            AppState.dayData.aksam = cursor.getString(cursor.getColumnIndexOrThrow("aksam"));
            AppState.dayData.yatsi = cursor.getString(cursor.getColumnIndexOrThrow("yatsi"));
            AppState.dayData.lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("songuncelleme"));
            AppState.dayData.rowId = cursor.getString(cursor.getColumnIndexOrThrow("kimlikno"));
        }
        else {
            // With no row for today, every field is an empty string, rowId is "0" and
            // AppState.dataLoaded becomes false.
            AppState.dayData.dateString = "";
            AppState.dayData.country = "";
            AppState.dayData.city = "";
            AppState.dayData.imsak = "";
            AppState.dayData.gunes = "";
            AppState.dayData.ogle = "";
            AppState.dayData.ikindi = "";
            AppState.dayData.aksam = "";
            AppState.dayData.yatsi = "";
            AppState.dayData.rowId = "0";
            AppState.dayData.lastUpdate = "";
        }

        // Set before the cursor is closed, so an error while closing cannot leave a stale flag.
        AppState.dataLoaded = bool;
        try {
            cursor.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Despite its name, queries the row for the date returned by
     * PrayerTimeManager.getTomorrowDateString. It returns the six times in the order imsak to
     * yatsi, or six empty strings when no row exists.
     */
    public String[] getTodayTimeStrings() {
        PrayerTimeManager prayerTimeManager = new PrayerTimeManager();
        String tomorrowDateString = prayerTimeManager.getTomorrowDateString();
        // Does not call openDatabase, so AppState.database must already be open, for example after
        // loadTodayTimes.
        Cursor cursor = AppState.database.rawQuery("SELECT * FROM ezan_tbl WHERE tarih ='" + tomorrowDateString + "'", null);
        String[] arrays = new String[6];

        if (cursor.moveToFirst()) {
            arrays[0] = cursor.getString(cursor.getColumnIndexOrThrow("imsak"));
            arrays[1] = cursor.getString(cursor.getColumnIndexOrThrow("gunes"));
            arrays[2] = cursor.getString(cursor.getColumnIndexOrThrow("ogle"));
            arrays[3] = cursor.getString(cursor.getColumnIndexOrThrow("ikindi"));
            arrays[4] = cursor.getString(cursor.getColumnIndexOrThrow("aksam"));
            arrays[5] = cursor.getString(cursor.getColumnIndexOrThrow("yatsi"));
        }
        else {
            arrays[0] = "";
            arrays[1] = "";
            arrays[2] = "";
            arrays[3] = "";
            arrays[4] = "";
            arrays[5] = "";
        }
        try {
            cursor.close();
        }
        catch (Exception e) {
        }
        return arrays;
    }

    /**
     * Sets AppState.reminderTimes to today's six times, each less its early-alarm minutes, as
     * HH:mm. They stay null while no times are loaded.
     */
    public void loadReminderTimes() {
        // Reloads the extra-alarm settings first, so the offsets used below match what is stored,
        // even when nothing else has been loaded.
        loadExtraAlarmSettings();
        // dataLoaded is false when loadTodayTimes found no row for today.
        if (AppState.dayData == null || !AppState.dataLoaded) {
            AppState.reminderTimes = null;
            return;
        }
        PrayerTimeManager manager = new PrayerTimeManager();
        AlarmSettings s = AppState.alarmSettings;
        // The loop reads times[0] to times[5], so this array must hold at least six entries, in
        // the same prayer order as offsets.
        String[] times = PrayerTimeManager.todayTimes();
        int[] offsets = {s.imsakExtraOffset, s.gunesExtraOffset, s.ogleExtraOffset, s.ikindiExtraOffset, s.aksamExtraOffset, s.yatsiExtraOffset};
        String[] reminders = new String[6];
        DateFormat hourFormat = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < 6; i++) {
            // Each time is joined to today's stored date before parsing, so the shifted result
            // stays tied to that day.
            Date time = manager.parseDateTime(AppState.dayData.dateString + " " + times[i]);
            reminders[i] = hourFormat.format(manager.shiftMinutes(time, offsets[i], false));
        }
        AppState.reminderTimes = reminders;
    }
}

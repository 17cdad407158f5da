package prayer;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;

/**
 * State the screens, the receivers and PrefStore share while the process lives.
 */
public class AppState {
    public static Context appContext;
    public static SQLiteDatabase database;
    /** Today's row of ezan_tbl, loaded by PrefStore.loadTodayTimes. */
    public static PrayerDayData dayData;
    /** True when today's row was found. */
    public static boolean dataLoaded;
    public static AlarmSettings alarmSettings;
    public static boolean gpsEnabled;
    /** Lowercase name of the time now, as PrayerTimeManager.getCurrentPrayerName gives it. */
    public static String currentVakit = "";
    /** The district shown on the main screen. */
    public static String cityName;
    /** The place found for the GPS fix: countryId, cityId, districtId, countryName, cityName, districtName. */
    public static String[] locationInfo;
    /** Today's early-alarm times, HH:mm, imsak to yatsi. */
    public static String[] reminderTimes;
    /** The last place picked in Xvakitler: ids at 0 to 2, names at 3 to 5. */
    public static String[] savedSelection;
    /** Set once the month has been refetched in this process. */
    public static boolean fastUpdateDone;
    public static MediaPlayer mediaPlayer;
    public static Activity activity;
    /** Last part of the weather address, after the district. */
    public static String weatherSuffix = "1";
}

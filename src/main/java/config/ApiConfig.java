package config;

/**
 * Addresses of the servers the app reads. Each is a setting, a system property, and points at this
 * machine unless it is set.
 */
public class ApiConfig {
    /** Prayer-times server: place lists, times, weather and the place of a point. */
    public static final String SERVER_SETTING = "ezan.server";
    /** Places search used by the qibla map's mosque button. */
    public static final String PLACES_SETTING = "ezan.places";

    public static String baseUrl = serverSetting();
    public static String placesUrl = System.getProperty(PLACES_SETTING, "https://maps.googleapis.com/maps/api/place/");

    public static String serverSetting() {
        return System.getProperty(SERVER_SETTING, "http://127.0.0.1:8080/");
    }
}

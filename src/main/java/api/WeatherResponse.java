package api;

/**
 * One entry of the server's GetHava_mgmResult, filled by Gson. A field the reply leaves out stays
 * empty.
 */
public class WeatherResponse {
    private String yer = "";
    private String durum = "";
    private String sicaklik = "";
    private String aciklama = "";
    private String ikon = "";
    private String mgmresim = "";
    private String tahminresim = "";

    public String getPlaceName() {
        return yer;
    }

    public String getCondition() {
        return durum;
    }

    public String getTemperature() {
        return sicaklik;
    }

    public String getDescription() {
        return aciklama;
    }

    public String getIconUrl() {
        return ikon;
    }

    public String getMgmImageUrl() {
        return mgmresim;
    }

    public String getForecastImageUrl() {
        return tahminresim;
    }
}

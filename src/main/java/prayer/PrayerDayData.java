package prayer;

/**
 * One row of ezan_tbl: the six times of a day and the place they belong to.
 */
public class PrayerDayData {
    public String dateString;
    public String country;
    public String city;
    public String imsak;
    public String gunes;
    public String ogle;
    public String ikindi;
    public String aksam;
    public String yatsi;
    /** The songuncelleme column: HH:mm of the last notification posted for this day. */
    public String lastUpdate;
    /** The kimlikno of the row. */
    public String rowId;
}

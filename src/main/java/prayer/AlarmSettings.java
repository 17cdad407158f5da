package prayer;

/**
 * The alarm of each time (ezan_b_tbl) and its early alarm (ezan_ob_tbl). A SoundRes is a raw
 * resource id, a SoundNo the index of the same sound in sesadlari, an ExtraOffset the minutes before
 * the time.
 */
public class AlarmSettings {
    public boolean imsakEnabled, gunesEnabled, ogleEnabled, ikindiEnabled, aksamEnabled, yatsiEnabled;
    public int imsakSoundRes, gunesSoundRes, ogleSoundRes, ikindiSoundRes, aksamSoundRes, yatsiSoundRes;
    public int imsakSoundNo, gunesSoundNo, ogleSoundNo, ikindiSoundNo, aksamSoundNo, yatsiSoundNo;
    public boolean imsakExtraEnabled, gunesExtraEnabled, ogleExtraEnabled, ikindiExtraEnabled, aksamExtraEnabled, yatsiExtraEnabled;
    public int imsakExtraSoundRes, gunesExtraSoundRes, ogleExtraSoundRes, ikindiExtraSoundRes, aksamExtraSoundRes, yatsiExtraSoundRes;
    public int imsakExtraSoundNo, gunesExtraSoundNo, ogleExtraSoundNo, ikindiExtraSoundNo, aksamExtraSoundNo, yatsiExtraSoundNo;
    public int imsakExtraOffset, gunesExtraOffset, ogleExtraOffset, ikindiExtraOffset, aksamExtraOffset, yatsiExtraOffset;
}

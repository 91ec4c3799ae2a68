package s2;

/**
 * Settings access the automation config needs from the live host. A String
 * return is a rejection reason; null means accepted.
 */
public interface HostAutoConfigBackend {

    int getInt(String key);

    void setInt(String key, int v);

    boolean getFlag(String key);

    /** Applies the toggle; null == accepted, else the rejection reason. */
    String setFlag(String key, boolean on);

    /** null == allowed, else the rejection reason. */
    String checkFlag(String key, boolean on,
            boolean supportedForCharacter);

    /** Replaces one whole list with the given values. */
    void setList(String key, int[] values);

    int listSize(String key);

    int listAt(String key, int index);

    int getTime(String key);

    void setTime(String key, int hour, int minute);

    void setAnchor(int map, int zone, int x, int y);

    int anchorPart(int index);

    /** Namespace for one character's settings. */
    String characterKey();

    void applyBlob(CharAutoSettingsBlob blob);

    void captureBlob(CharAutoSettingsBlob blob);
}

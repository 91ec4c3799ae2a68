package s1;

// Platform adapter through which the live Auto Combat settings are read and written.
public interface HostAutoConfigBackend {
    // Character identity key for the current character.
    String characterKey();

    // Replace the live progress lists from a decoded blob.
    void applyBlob(CharAutoSettingsBlob blob);

    // Serialize the live progress lists into blob.
    void captureBlob(CharAutoSettingsBlob blob);

    int getInt(String key);
    void setInt(String key, int value);

    int getTime(String key);
    /**
     * Hour and minute are written separately but read back through getTime as a single int.
     */
    void setTime(String key, int hour, int minute);

    boolean getFlag(String key);
    String setFlag(String key, boolean enabled);

    String checkFlag(String key, boolean enabled, boolean ownedMissing);

    // Flat int-list fields.
    int listSize(String key);
    int listAt(String key, int index);
    /**
     * Replaces the whole list. It is read back one element at a time via listSize and listAt.
     */
    void setList(String key, int[] refs);

    // Position anchor parts.
    int anchorPart(int part);
    /**
     * Written as four values and read back one part at a time through anchorPart.
     */
    void setAnchor(int mapId, int zoneId, int x, int y);
}

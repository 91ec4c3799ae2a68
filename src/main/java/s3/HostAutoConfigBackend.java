/*
 * Per-character storage contract for auto settings: typed getters and setters for flags, integers,
 * times of day and integer lists keyed by string, an anchor position, and bulk transfer to or from
 * a CharAutoSettingsBlob.
 */
package s3;

public interface HostAutoConfigBackend {

    String characterKey();

    boolean getFlag(String key);

    int getInt(String key);

    int getTime(String key);

    int listSize(String key);

    int listAt(String key, int index);

    String checkFlag(String key, boolean on, boolean armed);

    String setFlag(String key, boolean on);

    void setInt(String key, int value);

    void setTime(String key, int hour, int minute);

    int anchorPart(int part);

    void setAnchor(int mapId, int zoneId, int x, int y);

    void setList(String key, int[] values);

    void applyBlob(CharAutoSettingsBlob blob);

    void captureBlob(CharAutoSettingsBlob blob);
}

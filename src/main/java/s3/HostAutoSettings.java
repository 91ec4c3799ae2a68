package s3;

import java.util.HashMap;
import java.util.Map;

import xyz.torravia.multi.fleet.AutoKeys;

// The live Auto Combat settings of the character in the game (Char.autoSettings): ints, flags
// (0/1), times (minutes of the day), lists and the position anchor, all by key.
final class HostAutoSettings implements HostAutoConfigBackend {

    /**
     * With no character a throwaway map is returned: reads find nothing and writes are lost.
     */
    private static HashMap<String, int[]> live() {
        Char me = Char.myChar;
        // The character's own map, so every change is live at once.
        return me == null ? new HashMap<>() : me.autoSettings;
    }

    @Override
    public String characterKey() {
        Char me = Char.myChar;
        return me == null ? "" : me.cName;
    }

    @Override
    public void applyBlob(CharAutoSettingsBlob blob) {
        HashMap<String, int[]> live = live();
        // Applying replaces the whole set: keys missing from the blob are removed.
        live.clear();
        for (String key : blob.keys()) {
            live.put(key, blob.get(key));
        }
    }

    @Override
    public void captureBlob(CharAutoSettingsBlob blob) {
        for (Map.Entry<String, int[]> entry : live().entrySet()) {
            blob.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int getInt(String key) {
        int[] value = live().get(key);
        // A missing key or an empty array reads as 0.
        return value == null || value.length == 0 ? 0 : value[0];
    }

    @Override
    public void setInt(String key, int value) {
        live().put(key, new int[] {value});
    }

    @Override
    public int getTime(String key) {
        return getInt(key);
    }

    @Override
    public void setTime(String key, int hour, int minute) {
        // Example: 7:30 is stored as 450. Neither part is range-checked.
        setInt(key, hour * 60 + minute);
    }

    @Override
    public boolean getFlag(String key) {
        return getInt(key) != 0;
    }

    @Override
    public String setFlag(String key, boolean enabled) {
        // Always checked as armed, so setFlag is never refused.
        String refused = checkFlag(key, enabled, true);
        if (refused == null) {
            setInt(key, enabled ? 1 : 0);
        }
        return refused;
    }

    // Switching a feature on needs what it uses; switching off is always allowed.
    @Override
    public String checkFlag(String key, boolean on, boolean armed) {
        return on && !armed ? "Nhân vật chưa sẵn sàng cho " + key : null;
    }

    @Override
    public int listSize(String key) {
        int[] value = live().get(key);
        return value == null ? 0 : value.length;
    }

    @Override
    public int listAt(String key, int index) {
        // index must be below listSize(key), and the key must be present.
        return live().get(key)[index];
    }

    @Override
    public void setList(String key, int[] refs) {
        // The list is copied, so later changes to refs do not reach the settings.
        live().put(key, refs.clone());
    }

    @Override
    public int anchorPart(int part) {
        int[] anchor = live().get(AutoKeys.ANCHOR);
        // -1 when no anchor is saved or part is outside 0 to 3.
        return anchor == null || part < 0 || part >= anchor.length ? -1 : anchor[part];
    }

    // The anchor's four parts, read back in this order.
    @Override
    public void setAnchor(int mapId, int zoneId, int x, int y) {
        live().put(AutoKeys.ANCHOR, new int[] {mapId, zoneId, x, y});
    }
}

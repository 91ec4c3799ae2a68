/*
 * Loads three tab-separated classpath catalogs of items, mobs and maps once, on the first call to
 * any public lookup. Each catalog becomes an unmodifiable list in file order plus an unmodifiable
 * map keyed by id. Each entry builds a lowercase, accent-stripped search key when constructed. The
 * search methods normalize the query the same way and return the entries whose key contains it, in
 * catalog order. The formatting helpers turn stored settings (comma-separated id lists, "map:zone"
 * anchors, mob ids) into display labels through the id lookups, falling back to raw ids when an
 * entry is unknown.
 */
package xyz.torravia.multi.fleet.catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lazily loaded TSV catalogs of items, mobs and maps with accent-insensitive search.
 */
public final class AutoCatalogs {
    private AutoCatalogs() {
    }

    /**
     * One item row; a null name or description becomes empty, and searchKey is computed once here
     * so searches never normalize entries again.
     */
    public static final class ItemEntry {
        public final int id;
        public final int type;
        public final int level;
        public final String name;
        public final String description;
        final String searchKey;

        public ItemEntry(int id, int type, int level,
                                     String name, String description) {
            this.id = id;
            this.type = type;
            this.level = level;
            this.name = name != null ? name : "";
            this.description = description != null ? description : "";
            // Example: id 12, name "Đá", level 5 and an empty description give "12 #12 da  lv5".
            // Matching is by substring, so "12" also hits id 112 and "lv5" also hits lv50.
            this.searchKey = AutoCatalogs.normalizeVi(id + " #" + id + " "
                    + this.name + " " + this.description + " lv" + level);
        }

        public String metaLabel() {
            return "Loại " + type + " · Lv " + level;
        }
    }

    public static final class MobEntry {
        public final int id;
        public final int type;
        public final int hp;
        public final int level;
        public final boolean boss;
        public final String name;
        final String searchKey;

        public MobEntry(int id, int type, int hp, int level,
                            boolean boss, String name) {
            this.id = id;
            this.type = type;
            this.hp = hp;
            this.level = level;
            this.boss = boss;
            this.name = name != null ? name : "";
            // Appends one of two fixed word pairs depending on the boss flag, so a query for
            // either wording finds all bosses or all ordinary mobs.
            this.searchKey = AutoCatalogs.normalizeVi(id + " #" + id + " " + this.name
                    + (boss ? " boss thu linh" : " quai") + " lv" + level);
        }

        public String metaLabel() {
            return (boss ? "BOSS · " : "Quái · ") + "Lv " + level + " · HP " + hp;
        }
    }

    public static final class MapEntry {
        public final int id;
        public final int maxZone;
        public final int type;
        public final String name;
        final String searchKey;

        public MapEntry(int id, int maxZone, int type, String name) {
            this.id = id;
            this.maxZone = maxZone;
            this.type = type;
            this.name = name != null ? name : "";
            this.searchKey = AutoCatalogs.normalizeVi(id + " #" + id + " " + this.name + " k" + maxZone);
        }

        public String metaLabel() {
            return "Map #" + id + " · " + maxZone + " khu";
        }
    }

    /**
     * Set last inside the lock; because it is volatile, a reader that sees true also sees the six
     * collections assigned before it.
     */
    private static volatile boolean loaded;
    private static List<ItemEntry> itemList = Collections.emptyList();
    private static Map<Integer, ItemEntry> itemById = Collections.emptyMap();
    private static List<MobEntry> mobList = Collections.emptyList();
    private static Map<Integer, MobEntry> mobById = Collections.emptyMap();
    private static List<MapEntry> mapList = Collections.emptyList();
    private static Map<Integer, MapEntry> mapById = Collections.emptyMap();

    /**
     * Double-checked locking: the unlocked check skips the monitor after the first load, and the
     * locked recheck stops a second thread from loading again. Loading is marked done even when
     * resources are missing, which leaves the catalogs empty for good.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        synchronized (AutoCatalogs.class) {
            if (loaded) return;
            loadItems();
            loadMobs();
            loadMaps();
            loaded = true;
        }
    }

    public static List<ItemEntry> items() {
        ensureLoaded();
        return itemList;
    }

    public static List<MobEntry> mobs() {
        ensureLoaded();
        return mobList;
    }

    public static List<MapEntry> maps() {
        ensureLoaded();
        return mapList;
    }

    public static ItemEntry item(int id) {
        ensureLoaded();
        return itemById.get(id);
    }

    public static MobEntry mob(int id) {
        ensureLoaded();
        return mobById.get(id);
    }

    public static MapEntry map(int id) {
        ensureLoaded();
        return mapById.get(id);
    }

    /**
     * Lowercases, folds đ/Đ to d, then NFD-decomposes and drops non-spacing marks. For example,
     * "Đá Lửa" becomes "dá lửa" and then "da lua"; null or empty input yields "".
     */
    public static String normalizeVi(String s) {
        if (s == null || s.isEmpty()) return "";
        String t = s.trim().toLowerCase(Locale.ROOT)
                .replace('đ', 'd').replace('Đ', 'd');
        String decomposed = Normalizer.normalize(t, Normalizer.Form.NFD);
        StringBuilder b = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.getType(c) == Character.NON_SPACING_MARK) continue;
            b.append(c);
        }
        return b.toString();
    }

    /**
     * Returns matches in catalog order and stops at limit. A limit of 0 or below means no cap, and
     * a blank query matches every entry. The initial capacity is capped at 64, so a huge limit
     * does not preallocate.
     */
    public static List<ItemEntry> searchItems(String query, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        if (limit <= 0) limit = itemList.size();
        List<ItemEntry> out = new ArrayList<>(Math.min(limit, 64));
        for (int i = 0; i < itemList.size() && out.size() < limit; i++) {
            ItemEntry e = itemList.get(i);
            if (q.isEmpty() || e.searchKey.contains(q)) out.add(e);
        }
        return out;
    }

    public static List<MobEntry> searchMobs(String query, boolean bossOnly, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        if (limit <= 0) limit = mobList.size();
        List<MobEntry> out = new ArrayList<>(Math.min(limit, 64));
        for (int i = 0; i < mobList.size() && out.size() < limit; i++) {
            MobEntry e = mobList.get(i);
            // The boss filter runs before the text test, so bossOnly with an empty query lists
            // every boss.
            if (bossOnly && !e.boss) continue;
            if (q.isEmpty() || e.searchKey.contains(q)) out.add(e);
        }
        return out;
    }

    public static List<MapEntry> searchMaps(String query, int limit) {
        ensureLoaded();
        String q = normalizeVi(query);
        if (limit <= 0) limit = mapList.size();
        List<MapEntry> out = new ArrayList<>(Math.min(limit, 64));
        for (int i = 0; i < mapList.size() && out.size() < limit; i++) {
            MapEntry e = mapList.get(i);
            if (q.isEmpty() || e.searchKey.contains(q)) out.add(e);
        }
        return out;
    }

    /**
     * Example: "3,9,12" gives "3 mục (#3 <name>, #9 <name>, +1)". Only the first two ids are
     * spelled out, with a name only when the item is known. Null, blank or wholly unparsable input
     * gives the zero-count label.
     */
    public static String formatItemListSummary(String csv) {
        List<Integer> ids = parseCsvIds(csv);
        if (ids.isEmpty()) return "0 vật phẩm";
        StringBuilder b = new StringBuilder();
        b.append(ids.size()).append(" mục (");
        int show = Math.min(2, ids.size());
        for (int i = 0; i < show; i++) {
            if (i > 0) b.append(", ");
            int id = ids.get(i);
            ItemEntry e = item(id);
            b.append('#').append(id);
            if (e != null && !e.name.isEmpty()) b.append(' ').append(e.name);
        }
        if (ids.size() > show) b.append(", +").append(ids.size() - show);
        b.append(')');
        return b.toString();
    }

    /**
     * Anchors are "map" or "map:zone". For example, "21:4" gives "<map name> (#21) · K4", and an
     * unknown map 21 uses "Map #21" as its name. A missing or unparsable zone drops the K suffix,
     * and a non-numeric or negative map part returns the trimmed text unchanged.
     */
    public static String formatAnchorLabel(String anchor) {
        if (anchor == null || anchor.trim().isEmpty()) return "Chưa đặt";
        String raw = anchor.trim();
        String[] parts = raw.split(":");
        int mapId = parseIntSafe(parts[0], -1);
        int zone = parts.length > 1 ? parseIntSafe(parts[1], -1) : -1;
        if (mapId < 0) return raw;
        MapEntry map = map(mapId);
        String name = map != null && !map.name.isEmpty() ? map.name : ("Map #" + mapId);
        if (zone >= 0) return name + " (#" + mapId + ") · K" + zone;
        return name + " (#" + mapId + ")";
    }

    public static String formatTargetMobLabel(int mobId) {
        // Any negative id is shown with the all-mobs label; an unknown id falls back to the bare
        // id.
        if (mobId < 0) return "Tất cả quái (-1)";
        MobEntry e = mob(mobId);
        if (e == null) return "Quái #" + mobId;
        return "#" + e.id + " · " + e.name;
    }

    /**
     * Splits on commas, trims each part, skips empty and unparsable parts and drops repeats while
     * keeping first-seen order. For example, " 5, 7,,5,x" gives [5, 7]. Blank input returns an
     * immutable empty list, and any other input returns a new ArrayList.
     */
    public static List<Integer> parseCsvIds(String csv) {
        if (csv == null || csv.trim().isEmpty()) return Collections.emptyList();
        String[] parts = csv.split(",");
        List<Integer> ids = new ArrayList<>(parts.length);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.isEmpty()) continue;
            int id = parseIntSafe(part, Integer.MIN_VALUE);
            if (id != Integer.MIN_VALUE && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /**
     * Joins with bare commas and no spaces, the form parseCsvIds reads back; a null or empty list
     * gives "", and elements must be non-null.
     */
    public static String joinCsvIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) b.append(',');
            b.append(ids.get(i).intValue());
        }
        return b.toString();
    }

    /**
     * Columns are id, type (default 0), level (default 1), name and an optional description. Rows
     * with fewer than four columns or a missing, unparsable or negative id are skipped. A repeated
     * id keeps both rows in the list, but the map holds the later one.
     */
    private static void loadItems() {
        List<ItemEntry> list = new ArrayList<>(1200);
        Map<Integer, ItemEntry> map = new LinkedHashMap<>(1600);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/items.tsv")) {
            // The -1 limit keeps trailing empty columns, so a row ending in tabs still counts all
            // its fields.
            String[] c = line.split("\t", -1);
            if (c.length < 4) continue;
            int id = parseIntSafe(c[0], -1);
            if (id < 0) continue;
            ItemEntry e = new ItemEntry(id, parseIntSafe(c[1], 0),
                    parseIntSafe(c[2], 1), c[3], c.length > 4 ? c[4] : "");
            list.add(e);
            map.put(id, e);
        }
        itemList = Collections.unmodifiableList(list);
        itemById = Collections.unmodifiableMap(map);
    }

    /**
     * Requires six columns: id, type, hp, level, boss flag and name. Only the exact text "1" in
     * the flag column marks a boss.
     */
    private static void loadMobs() {
        List<MobEntry> list = new ArrayList<>(300);
        Map<Integer, MobEntry> map = new LinkedHashMap<>(400);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/mobs.tsv")) {
            String[] c = line.split("\t", -1);
            if (c.length < 6) continue;
            int id = parseIntSafe(c[0], -1);
            if (id < 0) continue;
            MobEntry e = new MobEntry(id, parseIntSafe(c[1], 0),
                    parseIntSafe(c[2], 0), parseIntSafe(c[3], 1),
                    "1".equals(c[4]), c[5]);
            list.add(e);
            map.put(id, e);
        }
        mobList = Collections.unmodifiableList(list);
        mobById = Collections.unmodifiableMap(map);
    }

    /**
     * Columns are id, max zone (default 30), type (default 0) and name.
     */
    private static void loadMaps() {
        List<MapEntry> list = new ArrayList<>(220);
        Map<Integer, MapEntry> map = new LinkedHashMap<>(300);
        for (String line : readLines("/xyz/torravia/multi/fleet/catalog/maps.tsv")) {
            String[] c = line.split("\t", -1);
            if (c.length < 4) continue;
            int id = parseIntSafe(c[0], -1);
            if (id < 0) continue;
            MapEntry e = new MapEntry(id, parseIntSafe(c[1], 30),
                    parseIntSafe(c[2], 0), c[3]);
            list.add(e);
            map.put(id, e);
        }
        mapList = Collections.unmodifiableList(list);
        mapById = Collections.unmodifiableMap(map);
    }

    /**
     * Reads the classpath resource as UTF-8 and drops empty lines; an absent resource returns an
     * empty list.
     */
    private static List<String> readLines(String path) {
        List<String> out = new ArrayList<>();
        try (InputStream in = AutoCatalogs.class.getResourceAsStream(path)) {
            if (in == null) return out;
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (!line.isEmpty()) out.add(line);
                }
            }
        } catch (IOException ignored) {
            // a missing or unreadable catalog yields whatever lines were read
        }
        return out;
    }

    /**
     * Trims before parsing, so " 7 " gives 7; null, empty, whitespace-only or non-numeric text
     * gives the fallback.
     */
    private static int parseIntSafe(String s, int fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

}

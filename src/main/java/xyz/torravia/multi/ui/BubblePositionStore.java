/*
 * Reads and writes a bubble's snapped edge and vertical ratio through Prefs, under three keys made
 * of editionKey plus a suffix. load returns the defaults (right edge, ratio 0.5, present false)
 * until save has written the ".set" flag. save writes all three values and then flushes.
 */
package xyz.torravia.multi.ui;

/**
 * Persists the bubble's snapped edge and vertical ratio so it reopens where
 * the player left it, namespaced per edition key.
 */
public final class BubblePositionStore {
    /**
     * A small key-value interface, so the store can be backed by platform preferences or by a map
     * in tests.
     */
    public interface Prefs {
        boolean getBoolean(String key, boolean defaultValue);
        float getFloat(String key, float defaultValue);
        void putBoolean(String key, boolean value);
        void putFloat(String key, float value);
        void flush();
    }

    public static final class Saved {
        /**
         * Tells the caller whether edge and ratio came from storage or are the first-open
         * defaults.
         */
        public final boolean present;
        public final BubblePlacement.Edge edge;
        public final float verticalRatio;

        public Saved(boolean present, BubblePlacement.Edge edge, float verticalRatio) {
            this.present = present;
            this.edge = edge;
            this.verticalRatio = verticalRatio;
        }
    }

    private static final String SUFFIX_RATIO = ".ratio";
    private static final String SUFFIX_LEFT = ".left";
    private static final String SUFFIX_SET = ".set";
    /**
     * First open for a given edition: rest mid-height on the right edge.
     */
    private static final float DEFAULT_RATIO = 0.5f;

    private final Prefs prefs;
    private final String editionKey;

    public BubblePositionStore(Prefs prefs, String editionKey) {
        this.prefs = prefs;
        this.editionKey = editionKey;
    }

    public Saved load() {
        // The flag is checked first, so an edition with no save never reads the other keys. For
        // example, editionKey "a" reads "a.set".
        boolean present = prefs.getBoolean(editionKey + SUFFIX_SET, false);
        if (!present) {
            return new Saved(false, BubblePlacement.Edge.RIGHT, DEFAULT_RATIO);
        }
        // The edge is kept as a boolean: true means LEFT, and false or missing means RIGHT.
        boolean left = prefs.getBoolean(editionKey + SUFFIX_LEFT, false);
        float ratio = prefs.getFloat(editionKey + SUFFIX_RATIO, DEFAULT_RATIO);
        return new Saved(true, left ? BubblePlacement.Edge.LEFT : BubblePlacement.Edge.RIGHT, ratio);
    }

    public void save(BubblePlacement.Edge edge, float verticalRatio) {
        prefs.putBoolean(editionKey + SUFFIX_SET, true);
        prefs.putBoolean(editionKey + SUFFIX_LEFT, edge == BubblePlacement.Edge.LEFT);
        prefs.putFloat(editionKey + SUFFIX_RATIO, verticalRatio);
        // Flushing after all three writes makes the flag and its values reach storage together.
        prefs.flush();
    }
}

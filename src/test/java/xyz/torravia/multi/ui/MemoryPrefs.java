/*
 * Map-backed BubblePositionStore.Prefs for the store tests. Puts store boxed values under their
 * key, and gets unbox them or return the default when the key is absent. flush only counts calls,
 * so tests can check how often a store persisted.
 */
package xyz.torravia.multi.ui;

import java.util.HashMap;
import java.util.Map;

/** In-memory preferences for the store tests; counts flushes. */
final class MemoryPrefs implements BubblePositionStore.Prefs {
    final Map<String, Object> values = new HashMap<>();
    int flushes;

    @Override public boolean getBoolean(String key, boolean defaultValue) {
        Object v = values.get(key);
        // A key holding a value of the other type throws ClassCastException on this cast instead
        // of falling back to the default.
        return v != null ? (Boolean) v : defaultValue;
    }
    @Override public float getFloat(String key, float defaultValue) {
        Object v = values.get(key);
        return v != null ? (Float) v : defaultValue;
    }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putFloat(String key, float value) { values.put(key, value); }
    @Override public void flush() { flushes++; }
}

/*
 * Immutable named profile whose values map is a validated, unmodifiable copy made by
 * ConfigMaps.copy at construction; the three-argument constructor marks it as not builtin.
 */
package xyz.torravia.multi.fleet;

import java.util.Map;

public final class ConfigProfile {

    private final String id;
    private final String name;
    private final Map<String, Object> values;
    private final boolean builtin;

    public ConfigProfile(String id, String name, Map<String, Object> values) {
        this(id, name, values, false);
    }

    public ConfigProfile(String id, String name, Map<String, Object> values, boolean builtin) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("profile id must be non-empty");
        }
        this.id = id;
        // A null name falls back to the id, so name() is never null.
        this.name = name == null ? id : name;
        // Throws IllegalArgumentException on a secret-like key or an unsupported value; a null or
        // empty map becomes an empty one.
        this.values = ConfigMaps.copy(values);
        this.builtin = builtin;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean builtin() {
        return builtin;
    }
}

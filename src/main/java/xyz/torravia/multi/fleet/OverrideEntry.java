package xyz.torravia.multi.fleet;

/**
 * One per-character config override: the value and who set it.
 */
public final class OverrideEntry {

    /** Who set an override. */
    public enum Origin {
        USER,
        AGENT,
        SYSTEM
    }

    private final Object value;
    private final Origin origin;

    /**
     * @throws IllegalArgumentException on a null origin or a value ConfigMaps does not accept
     */
    public OverrideEntry(Object value, Origin origin) {
        if (origin == null) {
            throw new IllegalArgumentException("origin must not be null");
        }
        // The value is kept in the form ConfigMaps.copyValue returns, and a rejected value fails
        // construction.
        this.value = ConfigMaps.copyValue("override", value);
        this.origin = origin;
    }

    public Object value() {
        return value;
    }

    public Origin origin() {
        return origin;
    }

    /** Same value (arrays by content) and same origin. */
    public boolean sameAs(OverrideEntry other) {
        // Equal values with different origins are not the same entry.
        return other != null && origin == other.origin && ConfigMaps.sameValue(value, other.value);
    }
}

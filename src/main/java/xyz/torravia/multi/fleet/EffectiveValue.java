package xyz.torravia.multi.fleet;

/**
 * A config value as it applies to a character, with the layer it came from.
 */
public final class EffectiveValue {

    /** The config layers, lowest first: a later layer overrides an earlier one. */
    public enum Layer {
        PROFILE,
        ROLE_PRESET,
        SCHEDULE,
        OVERRIDE
    }

    private final Object value;
    private final Layer layer;

    public EffectiveValue(Object value, Layer layer) {
        // The value may be null; only the layer is required.
        if (layer == null) {
            throw new IllegalArgumentException("layer must not be null");
        }
        this.value = value;
        this.layer = layer;
    }

    public Object value() {
        return value;
    }

    public Layer layer() {
        return layer;
    }
}

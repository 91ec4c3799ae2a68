/*
 * A labelled metric value, with the label's uppercase form precomputed once at construction.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class Kpi {
    public final String label;
    public final String upperLabel;
    public final String value;

    public Kpi(String label, String value) {
        this.label = Objects.requireNonNull(label, "label");
        // label has already been null-checked above. toUpperCase uses the default locale, so the
        // result can differ by locale, for example with the Turkish dotted i.
        this.upperLabel = label.toUpperCase();
        this.value = Objects.requireNonNull(value, "value");
    }
}

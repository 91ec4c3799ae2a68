/*
 * Carries one rule line for display: an id and text that must not be null, plus enabled and locked
 * flags stored exactly as given.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class RuleRow {
    public final String id;
    public final String text;
    public final boolean enabled;
    public final boolean locked;

    public RuleRow(String id, String text, boolean enabled, boolean locked) {
        this.id = Objects.requireNonNull(id, "id");
        this.text = Objects.requireNonNull(text, "text");
        this.enabled = enabled;
        this.locked = locked;
    }
}

/*
 * A single incident line. Its text, tone and action label are all required and are null-checked at
 * construction.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class Incident {
    public final String text;
    public final FleetTone tone;
    public final String actionLabel;

    public Incident(String text, FleetTone tone, String actionLabel) {
        this.text = Objects.requireNonNull(text, "text");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}

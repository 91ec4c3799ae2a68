/*
 * Immutable quota bar row: id, label, value text and tone must be non-null, and percent is clamped
 * to 0..100, so 150 is stored as 100 and -10 as 0.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class OverviewQuotaBar {
    public final String id;
    public final String label;
    public final String valueText;
    public final int percent;
    public final FleetTone tone;

    public OverviewQuotaBar(String id, String label, String valueText, int percent, FleetTone tone) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        this.valueText = Objects.requireNonNull(valueText, "valueText");
        this.percent = Math.max(0, Math.min(100, percent));
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}

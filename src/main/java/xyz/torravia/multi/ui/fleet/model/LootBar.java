package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Chart bar with normal and rare loot counts. */
public final class LootBar {
    public final String label;
    public final int normal;
    public final int rare;

    /**
     * Counts are stored as given, and negative values are not rejected.
     */
    public LootBar(String label, int normal, int rare) {
        this.label = Objects.requireNonNull(label, "label");
        this.normal = normal;
        this.rare = rare;
    }
}

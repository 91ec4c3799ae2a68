/*
 * A navigation group of pools, with an id, a label and its precomputed uppercase form, a per-hour
 * text and a list of NavPool entries.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class NavGroup {
    public final String id;
    public final String label;
    public final String upperLabel;
    public final String yenPerHourText;
    public final List<NavPool> pools;

    public NavGroup(String id, String label, String yenPerHourText, List<NavPool> pools) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        // Computed after label's null check, using the default locale.
        this.upperLabel = label.toUpperCase();
        this.yenPerHourText = Objects.requireNonNull(yenPerHourText, "yenPerHourText");
        Objects.requireNonNull(pools, "pools");
        this.pools = pools.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(pools);
    }

    public NavGroup(String id, String label, List<NavPool> pools) {
        // The three-argument form stores an empty string as the per-hour text, not null.
        this(id, label, "", pools);
    }
}

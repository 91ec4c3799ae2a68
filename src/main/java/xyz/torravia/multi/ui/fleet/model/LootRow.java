/*
 * One row of the loot list, with an item name, an ItemTone, a count and who picked it up.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Loot list row. */
public final class LootRow {
    public final String name;
    public final ItemTone tone;
    public final String countText;
    public final String pickedByText;

    public LootRow(String name, ItemTone tone, String countText, String pickedByText) {
        this.name = Objects.requireNonNull(name, "name");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.countText = Objects.requireNonNull(countText, "countText");
        // pickedByText is required like the other three fields; pass an empty string rather than
        // null when there is nothing to show.
        this.pickedByText = Objects.requireNonNull(pickedByText, "pickedByText");
    }
}

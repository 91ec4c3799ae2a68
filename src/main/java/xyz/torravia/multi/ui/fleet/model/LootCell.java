/*
 * One selectable loot tile, holding an item template id, a required name and a selected flag.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class LootCell {
    public final int templateId;
    public final String name;
    /**
     * selected is a plain boolean stored as given; this class does not toggle it.
     */
    public final boolean selected;

    public LootCell(int templateId, String name, boolean selected) {
        this.templateId = templateId;
        this.name = Objects.requireNonNull(name, "name");
        this.selected = selected;
    }
}

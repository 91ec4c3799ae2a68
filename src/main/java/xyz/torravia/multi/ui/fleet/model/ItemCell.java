/*
 * One inventory grid cell, with an item template id, a short label, a full name and an ItemTone.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class ItemCell {
    public final int templateId;
    public final String label;
    public final String name;
    public final ItemTone tone;

    public ItemCell(int templateId, String label, String name, ItemTone tone) {
        // templateId is a bare int with no validation; zero or negative values are stored as
        // given.
        this.templateId = templateId;
        this.label = Objects.requireNonNull(label, "label");
        this.name = Objects.requireNonNull(name, "name");
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}

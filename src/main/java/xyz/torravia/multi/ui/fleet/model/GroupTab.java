/*
 * Required id and display label for one group tab. The id is the value selectGroupTab takes.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class GroupTab {
    public final String id;
    public final String label;

    public GroupTab(String id, String label) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
    }
}

/*
 * An immutable titled group of pool cards. The id, title, subtitle and pool list are all required,
 * and the constructor throws NullPointerException naming whichever one is missing.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class GroupSection {
    public final String id;
    public final String title;
    public final String subtitle;
    public final List<PoolCard> pools;

    public GroupSection(String id, String title, String subtitle, List<PoolCard> pools) {
        this.id = Objects.requireNonNull(id, "id");
        this.title = Objects.requireNonNull(title, "title");
        this.subtitle = Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(pools, "pools");
        // Empty input stores the shared Collections.emptyList(); otherwise ImmutableLists.copyOf
        // builds the stored list.
        this.pools = pools.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(pools);
    }
}

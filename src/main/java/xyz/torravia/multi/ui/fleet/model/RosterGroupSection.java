package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Một nhóm trong trang đội hình. */
public final class RosterGroupSection {
    public final String id;
    public final String title;
    public final List<PoolCard> pools;

    public RosterGroupSection(String id, String title, List<PoolCard> pools) {
        this.id = Objects.requireNonNull(id, "id");
        this.title = Objects.requireNonNull(title, "title");
        this.pools = Objects.requireNonNull(pools, "pools").isEmpty()
                ? Collections.<PoolCard>emptyList() : ImmutableLists.copyOf(pools);
    }
}

/*
 * Holds one pool's card data: its id, its avatar chips and two display texts, each required to be
 * non-null or construction throws. An empty avatar list becomes the shared empty list; any other
 * list goes through ImmutableLists.copyOf.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Thẻ một pool trong tổng quan và đội hình. */
public final class PoolCard {
    public final String id;
    public final List<AvatarChip> avatars;
    public final String doingText;
    public final String defaultShareLegendText;

    public PoolCard(String id, List<AvatarChip> avatars, String doingText, String defaultShareLegendText) {
        this.id = Objects.requireNonNull(id, "id");
        this.avatars = Objects.requireNonNull(avatars, "avatars").isEmpty()
                ? Collections.<AvatarChip>emptyList() : ImmutableLists.copyOf(avatars);
        this.doingText = Objects.requireNonNull(doingText, "doingText");
        this.defaultShareLegendText = Objects.requireNonNull(defaultShareLegendText, "defaultShareLegendText");
    }
}

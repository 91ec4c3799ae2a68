/*
 * Holds the data for a roster screen: title, meta text, bench summary and preview chips, group
 * sections, an add-pool model, available library profiles and two bulk-menu flags. The short
 * constructor passes an empty profile list and both menus closed to the full one. That way every
 * instance goes through the same null checks and list handling. Title, meta, bench summary and the
 * two main lists must not be null; the add-pool model and profile list may be.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class RosterModel {

    public final long revision;
    public final String title;
    public final String meta;
    public final String benchSummary;
    public final List<AvatarChip> benchPreview;
    public final List<RosterGroupSection> groups;
    public final AddPoolModel addPool;
    /** Thư viện profile có sẵn. */
    public final List<LibraryRow> availableProfiles;
    public final boolean bulkProfileMenuOpen;
    public final boolean bulkRoleMenuOpen;

    /**
     * Used when no library profiles are known and no bulk menu is open.
     */
    public RosterModel(
            long revision,
            String title,
            String meta,
            String benchSummary,
            List<AvatarChip> benchPreview,
            List<RosterGroupSection> groups,
            AddPoolModel addPool) {
        this(revision, title, meta, benchSummary, benchPreview, groups, addPool,
                Collections.<LibraryRow>emptyList(), false, false);
    }

    public RosterModel(
            long revision,
            String title,
            String meta,
            String benchSummary,
            List<AvatarChip> benchPreview,
            List<RosterGroupSection> groups,
            AddPoolModel addPool,
            List<LibraryRow> availableProfiles,
            boolean bulkProfileMenuOpen,
            boolean bulkRoleMenuOpen) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.meta = Objects.requireNonNull(meta, "meta");
        this.benchSummary = Objects.requireNonNull(benchSummary, "benchSummary");
        // A null list throws NullPointerException naming the argument. An empty list is replaced
        // by the shared Collections.emptyList, and any other list goes through ImmutableLists.of.
        this.benchPreview = Objects.requireNonNull(benchPreview, "benchPreview").isEmpty()
                ? Collections.<AvatarChip>emptyList()
                : ImmutableLists.of(benchPreview);
        this.groups = Objects.requireNonNull(groups, "groups").isEmpty()
                ? Collections.<RosterGroupSection>emptyList()
                : ImmutableLists.of(groups);
        // Not null-checked, so views must accept a null add-pool model.
        this.addPool = addPool;
        // Unlike bench preview and groups, a null profile list is accepted and treated the same as
        // an empty one.
        this.availableProfiles = availableProfiles == null || availableProfiles.isEmpty()
                ? Collections.<LibraryRow>emptyList()
                : ImmutableLists.of(availableProfiles);
        this.bulkProfileMenuOpen = bulkProfileMenuOpen;
        this.bulkRoleMenuOpen = bulkRoleMenuOpen;
    }
}

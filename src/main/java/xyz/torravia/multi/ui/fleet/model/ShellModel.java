/*
 * Captures the shell chrome: current route, selected pool id, rescue and account-issue counts,
 * navigation groups, diagnostics text, theater flag and the modes of the left sidebar and right
 * inspector. The constructor splits the diagnostics text at its first newline once, so views read
 * diagnosticsLine1 and diagnosticsLine2 without reparsing. The eight-argument constructor
 * delegates with both panels PINNED.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/**
 * Immutable snapshot cho shell.
 */
public final class ShellModel {

    public final long revision;
    public final FleetRoute route;
    /**
     * Not null-checked; null is allowed for the selected pool.
     */
    public final String selectedPoolId;
    public final int rescueCount;
    public final List<NavGroup> groups;
    public final String diagnosticsText;
    /** Dòng đầu của {@link #diagnosticsText}. */
    public final String diagnosticsLine1;
    /** Dòng 2 trở đi của {@link #diagnosticsText} (rỗng nếu chỉ có 1 dòng). */
    public final String diagnosticsLine2;
    public final boolean theater;
    public final int accountIssueCount;
    public final SidebarMode leftSidebarMode;
    public final SidebarMode rightInspectorMode;

    public ShellModel(
            long revision,
            FleetRoute route,
            String selectedPoolId,
            int rescueCount,
            List<NavGroup> groups,
            String diagnosticsText,
            boolean theater,
            int accountIssueCount) {
        this(revision, route, selectedPoolId, rescueCount, groups, diagnosticsText, theater, accountIssueCount,
                SidebarMode.PINNED, SidebarMode.PINNED);
    }

    /**
     * Route, groups and diagnostics text must not be null; a null sidebar mode is accepted and
     * becomes PINNED.
     */
    public ShellModel(
            long revision,
            FleetRoute route,
            String selectedPoolId,
            int rescueCount,
            List<NavGroup> groups,
            String diagnosticsText,
            boolean theater,
            int accountIssueCount,
            SidebarMode leftSidebarMode,
            SidebarMode rightInspectorMode) {
        this.revision = revision;
        this.route = Objects.requireNonNull(route, "route");
        this.selectedPoolId = selectedPoolId;
        this.rescueCount = rescueCount;
        // Null groups throw; an empty list is swapped for the shared Collections.emptyList.
        this.groups = Objects.requireNonNull(groups, "groups").isEmpty() ? Collections.<NavGroup>emptyList() : ImmutableLists.of(groups);
        this.diagnosticsText = Objects.requireNonNull(diagnosticsText, "diagnosticsText");
        final int nl = this.diagnosticsText.indexOf('\n');
        this.diagnosticsLine1 = nl < 0 ? this.diagnosticsText : this.diagnosticsText.substring(0, nl);
        this.diagnosticsLine2 = nl < 0 ? "" : this.diagnosticsText.substring(nl + 1);
        this.theater = theater;
        this.accountIssueCount = accountIssueCount;
        // Lets callers pass null to get the default PINNED mode instead of failing.
        this.leftSidebarMode = leftSidebarMode == null ? SidebarMode.PINNED : leftSidebarMode;
        this.rightInspectorMode = rightInspectorMode == null ? SidebarMode.PINNED : rightInspectorMode;
    }
}

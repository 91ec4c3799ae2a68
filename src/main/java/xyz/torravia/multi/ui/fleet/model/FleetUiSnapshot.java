/*
 * Holds one frame of every fleet screen's model, tagged with a revision number for the UI to
 * render from. The shell, overview, profiles, roster, rescue, accounts and onboarding models are
 * required and are null-checked when the snapshot is built. The pool screen, link session, config
 * conflict and main-quest modal may be null, so any reader must test them before use. All fields
 * are final; the snapshot itself cannot be changed after construction.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

import xyz.torravia.multi.ui.model.MainQuestStartModal;

public final class FleetUiSnapshot {
    /**
     * Supplied by the caller. Nothing here checks that it increases from one snapshot to the next.
     */
    public final long revision;
    public final ShellModel shell;
    public final OverviewModel overview;
    public final PoolScreenModel pool;
    public final ProfilesModel profiles;
    public final RosterModel roster;
    public final RescueModel rescue;
    public final AccountsModel accounts;
    public final LinkSessionModel link;
    public final OnboardingModel onboarding;
    public final ConfigConflictModel configConflict;
    public final MainQuestStartModal mainQuestModal;

    public FleetUiSnapshot(long revision, ShellModel shell, OverviewModel overview, PoolScreenModel pool,
                           ProfilesModel profiles, RosterModel roster, RescueModel rescue, AccountsModel accounts,
                           LinkSessionModel link, OnboardingModel onboarding, ConfigConflictModel configConflict) {
        // The eleven-argument form delegates to the full constructor with mainQuestModal set to
        // null.
        this(revision, shell, overview, pool, profiles, roster, rescue, accounts, link, onboarding, configConflict, null);
    }

    public FleetUiSnapshot(long revision, ShellModel shell, OverviewModel overview, PoolScreenModel pool,
                           ProfilesModel profiles, RosterModel roster, RescueModel rescue, AccountsModel accounts,
                           LinkSessionModel link, OnboardingModel onboarding, ConfigConflictModel configConflict,
                           MainQuestStartModal mainQuestModal) {
        this.revision = revision;
        this.shell = Objects.requireNonNull(shell, "shell");
        this.overview = Objects.requireNonNull(overview, "overview");
        // Unlike shell or overview, this field accepts null, so a renderer must check it before
        // drilling into the pool screen.
        this.pool = pool;
        this.profiles = Objects.requireNonNull(profiles, "profiles");
        this.roster = Objects.requireNonNull(roster, "roster");
        this.rescue = Objects.requireNonNull(rescue, "rescue");
        this.accounts = Objects.requireNonNull(accounts, "accounts");
        // link, configConflict and mainQuestModal skip the null check as well and are stored
        // exactly as given.
        this.link = link;
        this.onboarding = Objects.requireNonNull(onboarding, "onboarding");
        this.configConflict = configConflict;
        this.mainQuestModal = mainQuestModal;
    }
}

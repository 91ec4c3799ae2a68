package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/**
 * Trang hồ sơ của một nhóm: tab nhóm, thư viện hồ sơ, rule và lịch. dirty marks a profile choice
 * not yet applied to the group.
 */
public final class ProfilesModel {
    public final long revision;
    public final List<GroupTab> groups;
    public final String selectedGroupId;
    public final List<LibraryRow> profiles;
    public final String selectedProfileId;
    public final boolean dirty;
    public final boolean paused;
    public final List<RuleRow> rules;
    public final boolean ruleMenuOpen;
    public final List<ScheduleRow> schedule;

    public ProfilesModel(long revision, List<GroupTab> groups, String selectedGroupId, List<LibraryRow> profiles,
                         String selectedProfileId, boolean dirty, boolean paused, List<RuleRow> rules,
                         boolean ruleMenuOpen, List<ScheduleRow> schedule) {
        this.revision = revision;
        this.groups = copy(groups, "groups");
        // selectedGroupId and selectedProfileId are null when the topology has no group.
        this.selectedGroupId = selectedGroupId;
        this.profiles = copy(profiles, "profiles");
        this.selectedProfileId = selectedProfileId;
        this.dirty = dirty;
        this.paused = paused;
        this.rules = copy(rules, "rules");
        this.ruleMenuOpen = ruleMenuOpen;
        this.schedule = copy(schedule, "schedule");
    }

    private static <T> List<T> copy(List<T> list, String name) {
        return Objects.requireNonNull(list, name).isEmpty() ? Collections.<T>emptyList() : ImmutableLists.copyOf(list);
    }
}

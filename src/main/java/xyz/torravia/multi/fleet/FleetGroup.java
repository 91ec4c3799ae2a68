/*
 * An immutable description of one group: its id, display name, member pool ids, profile id,
 * schedule and reactive rules. The constructor fills every null except profileId with a default,
 * so the list and schedule accessors never return null.
 */
package xyz.torravia.multi.fleet;

import xyz.torravia.ui.first.view.ImmutableLists;

import java.util.Collections;
import java.util.List;

/**
 * A group of pools sharing a profile, a schedule and reactive rules.
 */
public final class FleetGroup {

    private final String id;
    private final String name;
    private final List<String> poolIds;
    private final String profileId;
    private final Schedule schedule;
    private final List<ReactiveRule> rules;

    public FleetGroup(String id, String name, List<String> poolIds, String profileId, Schedule schedule,
            List<ReactiveRule> rules) {
        // Only the id is required, since it serves as the group's key and as the name's fallback.
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("group id must be non-empty");
        }
        this.id = id;
        // A null name falls back to the id.
        this.name = name != null ? name : id;
        // A null pool list becomes an empty list.
        this.poolIds = poolIds == null ? Collections.<String>emptyList() : ImmutableLists.copyOf(poolIds);
        this.profileId = profileId;
        // A null schedule becomes Schedule.EMPTY, so callers need no null check.
        this.schedule = schedule != null ? schedule : Schedule.EMPTY;
        this.rules = rules == null ? Collections.<ReactiveRule>emptyList() : ImmutableLists.copyOf(rules);
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public List<String> poolIds() {
        return poolIds;
    }

    public String profileId() {
        return profileId;
    }

    public Schedule schedule() {
        return schedule;
    }

    public List<ReactiveRule> rules() {
        return rules;
    }
}

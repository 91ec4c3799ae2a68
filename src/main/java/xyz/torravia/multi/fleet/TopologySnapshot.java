package xyz.torravia.multi.fleet;

import xyz.torravia.ui.first.view.ImmutableLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One immutable state of the fleet topology: pools, groups, profiles, filters, role presets and
 * per-character overrides. {@link FleetTopology} edits a {@link Draft} and publishes its build.
 */
public final class TopologySnapshot {

    /**
     * All arguments are null, so every map is empty.
     */
    public static final TopologySnapshot EMPTY = new TopologySnapshot(null, null, null, null, null, null);

    /**
     * Insertion-ordered, so the list accessors return items in the order given; an id replaced
     * later keeps its first position.
     */
    private final Map<String, FleetGroup> groups = new LinkedHashMap<>();
    private final Map<String, FleetPool> pools = new LinkedHashMap<>();
    private final Map<String, ConfigProfile> profiles = new LinkedHashMap<>();
    private final Map<String, AccountFilter> filters = new LinkedHashMap<>();
    /**
     * EnumMap iterates in PartyRole declaration order.
     */
    private final Map<PartyRole, Map<String, Object>> rolePresets = new EnumMap<>(PartyRole.class);
    private final Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();

    /**
     * Null collections are empty; null or empty presets and override maps are left out. Later
     * entries with an id already seen replace the earlier ones.
     */
    public TopologySnapshot(Collection<FleetGroup> groups, Collection<FleetPool> pools,
            Collection<ConfigProfile> profiles, Collection<AccountFilter> filters,
            Map<PartyRole, Map<String, Object>> rolePresets, Map<String, Map<String, OverrideEntry>> overrides) {
        if (groups != null) {
            for (FleetGroup group : groups) {
                this.groups.put(group.id(), group);
            }
        }
        if (pools != null) {
            for (FleetPool pool : pools) {
                this.pools.put(pool.id(), pool);
            }
        }
        if (profiles != null) {
            for (ConfigProfile profile : profiles) {
                this.profiles.put(profile.id(), profile);
            }
        }
        if (filters != null) {
            for (AccountFilter filter : filters) {
                this.filters.put(filter.id(), filter);
            }
        }
        if (rolePresets != null) {
            for (Map.Entry<PartyRole, Map<String, Object>> e : rolePresets.entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty()) {
                    this.rolePresets.put(e.getKey(), ConfigMaps.copy(e.getValue()));
                }
            }
        }
        if (overrides != null) {
            for (Map.Entry<String, Map<String, OverrideEntry>> e : overrides.entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty()) {
                    // Each character's map is copied and wrapped, so later edits to a Draft's map
                    // never reach this snapshot.
                    this.overrides.put(e.getKey(), Collections.unmodifiableMap(new LinkedHashMap<>(e.getValue())));
                }
            }
        }
    }

    /** A draft holding copies of this snapshot's maps, override maps included. */
    public Draft draft() {
        return new Draft(this);
    }

    public List<FleetGroup> groups() {
        return ImmutableLists.copyOf(groups.values());
    }

    public List<FleetPool> pools() {
        return ImmutableLists.copyOf(pools.values());
    }

    public List<ConfigProfile> profiles() {
        return ImmutableLists.copyOf(profiles.values());
    }

    public List<AccountFilter> filters() {
        return ImmutableLists.copyOf(filters.values());
    }

    /** @return the preset of {@code role}, or {@code null} when none is set. */
    public Map<String, Object> rolePreset(PartyRole role) {
        return rolePresets.get(role);
    }

    /** @return the character keys that have at least one override. */
    public Set<String> overriddenCharacters() {
        return Collections.unmodifiableSet(overrides.keySet());
    }

    /** @return the overrides of {@code characterKey}; empty when it has none. */
    public Map<String, OverrideEntry> overridesOf(String characterKey) {
        Map<String, OverrideEntry> account = overrides.get(characterKey);
        return account == null ? Collections.<String, OverrideEntry>emptyMap() : account;
    }

    /** @return the pool holding {@code accountId}, or {@code null}. */
    public FleetPool poolOfAccount(String accountId) {
        for (FleetPool pool : pools.values()) {
            if (pool.roleOf(accountId) != null) {
                return pool;
            }
        }
        return null;
    }

    /** @return the number of a new pool: from the pool count up, the first n whose id "p" + n is free. */
    public int nextPoolNumber() {
        // Starts at the pool count, not at 1: with p1 and p3 it tries 3, finds it taken, and
        // returns 4, leaving p2 unused.
        int n = pools.size() + 1;
        while (pools.containsKey("p" + n)) n++;
        return n;
    }

    /** @return the group holding {@code poolId}, or {@code null}. */
    public FleetGroup groupOfPool(String poolId) {
        // A pool listed in several groups resolves to the first in insertion order.
        for (FleetGroup group : groups.values()) {
            if (group.poolIds().contains(poolId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Puts the pools no group holds into one new group (the first free id of g1, g2, ...).
     *
     * @return this same instance when every pool already has a group
     */
    public TopologySnapshot withOrphanPoolsGrouped() {
        List<String> orphans = new ArrayList<>();
        for (String poolId : pools.keySet()) {
            if (groupOfPool(poolId) == null) {
                orphans.add(poolId);
            }
        }
        if (orphans.isEmpty()) {
            return this;
        }
        // Unlike nextPoolNumber this starts at 1 and fills the first gap.
        int n = 1;
        while (groups.containsKey("g" + n)) {
            n++;
        }
        Draft draft = draft();
        draft.groups.put("g" + n, new FleetGroup("g" + n, "Nhóm " + n, orphans, null, Schedule.EMPTY,
                ReactiveRule.defaults()));
        // Returns a new snapshot; this one is unchanged.
        return draft.build();
    }

    /**
     * Mutable copy of a snapshot, edited in place by {@link FleetTopology.Mutation}s.
     */
    public static final class Draft {
        /**
         * Mutations edit these maps directly; build() runs them through the constructor again.
         */
        public final Map<String, FleetGroup> groups;
        public final Map<String, FleetPool> pools;
        public final Map<String, ConfigProfile> profiles;
        public final Map<String, AccountFilter> filters;
        public final Map<PartyRole, Map<String, Object>> rolePresets;
        public final Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();

        private Draft(TopologySnapshot from) {
            groups = new LinkedHashMap<>(from.groups);
            pools = new LinkedHashMap<>(from.pools);
            profiles = new LinkedHashMap<>(from.profiles);
            filters = new LinkedHashMap<>(from.filters);
            // The preset maps inside are the snapshot's own; replace a role's map rather than edit
            // it in place.
            rolePresets = new EnumMap<>(from.rolePresets);
            for (Map.Entry<String, Map<String, OverrideEntry>> e : from.overrides.entrySet()) {
                // Override maps are copied into mutable maps so entries can be edited per
                // character.
                overrides.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
        }

        public TopologySnapshot build() {
            // Entries are re-keyed by each object's own id and empty presets or override maps are
            // dropped, so a key that differs from id() does not survive.
            return new TopologySnapshot(groups.values(), pools.values(), profiles.values(), filters.values(),
                    rolePresets, overrides);
        }
    }
}

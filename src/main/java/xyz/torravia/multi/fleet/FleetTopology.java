/*
 * Keeps the fleet's pools, groups, profiles, filters, per-character overrides and role presets as
 * one TopologySnapshot that is swapped whole on each change. Most public writers wrap their edit
 * in a Mutation that mutate applies to a draft of the current snapshot under the lock. A true
 * result builds the new snapshot, bumps version and then runs the listeners outside the lock,
 * while false leaves snapshot and version untouched. healOrphanPools, replaceAll and
 * replaceIfVersion follow the same publish-then-notify order without a draft. replaceIfVersion
 * lets a caller who read version() and built a snapshot elsewhere commit only if no other write
 * landed in between.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fleet's single writable source of truth.
 *
 * <p>
 * Reads are lock-free ({@link #snapshot()} hands out the current snapshot); writes serialize
 * behind one lock, rebuild the snapshot and bump the version. Listeners fire on the writer's
 * thread after the publish.
 */
public final class FleetTopology {

    /**
     * One edit applied to a draft of the current snapshot.
     */
    public interface Mutation {
        /**
         * Applies edits to {@code draft}; {@code false} changes nothing.
         */
        boolean apply(TopologySnapshot.Draft draft);
    }

    /**
     * Serializes all writers, so each edit starts from the snapshot the previous writer published;
     * readers never take it.
     */
    private final Object lock = new Object();
    /**
     * A copy-on-write list lets addListener and removeListener run during a notification loop
     * without a ConcurrentModificationException; each loop iterates the list as it stood when the
     * loop began.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so snapshot() on any thread sees the latest published reference without locking.
     */
    private volatile TopologySnapshot current = TopologySnapshot.EMPTY;
    /**
     * Written only inside synchronized blocks, because version++ on a volatile long is not atomic;
     * volatile lets version() read it without the lock.
     */
    private volatile long version;

    /**
     * If apply throws or returns false, current is never reassigned, so the draft is discarded,
     * version stays put and no listener runs.
     */
    private boolean mutate(Mutation edit) {
        Collection<Runnable> toFire;
        synchronized (lock) {
            TopologySnapshot.Draft draft = current.draft();
            if (!edit.apply(draft)) {
                return false;
            }
            current = draft.build();
            version++;
            // Listeners run after the lock is released, so other writers are not blocked while
            // they run, and each listener already sees the new snapshot through snapshot().
            toFire = listeners;
        }
        for (Runnable listener : toFire) {
            listener.run();
        }
        return true;
    }

    /**
     * A null id means no profile and always passes. A non-null id must already be in the draft, so
     * a profile has to be put before the pools or groups that name it.
     */
    private static void requireProfile(TopologySnapshot.Draft draft, String profileId) {
        if (profileId != null && !draft.profiles.containsKey(profileId)) {
            throw new IllegalArgumentException("unknown profile " + profileId);
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public boolean clearAccountOverride(String characterKey, final String key) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Returns false, publishing nothing, when the character has no overrides or lacks
                // this key; removing its last key also drops the character's entry.
                Map<String, OverrideEntry> account = draft.overrides.get(characterKey);
                if (account == null || account.remove(key) == null) {
                    return false;
                }
                if (account.isEmpty()) {
                    draft.overrides.remove(characterKey);
                }
                return true;
            }
        });
    }

    public boolean clearAccountOverrides(final String characterKey) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                return draft.overrides.remove(characterKey) != null;
            }
        });
    }

    /**
     * Publishes {@code withOrphanPoolsGrouped()} of the current snapshot when it differs.
     * {@code true} only when the version bumped (listeners fired).
     */
    public boolean healOrphanPools() {
        Collection<Runnable> toFire;
        synchronized (lock) {
            // Publishing depends on withOrphanPoolsGrouped returning the same instance when there
            // is nothing to change, since identity rather than equals is compared.
            TopologySnapshot healed = current.withOrphanPoolsGrouped();
            if (healed == current) {
                return false;
            }
            current = healed;
            version++;
            toFire = listeners;
        }
        for (Runnable listener : toFire) {
            listener.run();
        }
        return true;
    }

    public void putFilter(final AccountFilter filter) {
        mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Always publishes: a filter with an existing id is replaced even if equal, and
                // the listeners still fire.
                draft.filters.put(filter.id(), filter);
                return true;
            }
        });
    }

    public void putGroup(final FleetGroup group) {
        mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Validation runs before any draft edit, so an unknown pool or profile throws out
                // of mutate and nothing is published.
                for (String poolId : group.poolIds()) {
                    if (!draft.pools.containsKey(poolId)) {
                        throw new IllegalArgumentException("unknown pool " + poolId);
                    }
                }
                requireProfile(draft, group.profileId());
                // A pool lives in exactly one group: re-homing it pulls it out of any other home
                // in the same edit.
                for (Map.Entry<String, FleetGroup> entry : new ArrayList<>(draft.groups.entrySet())) {
                    // The loop walks a copy of the entry set because it writes back into
                    // draft.groups while iterating.
                    FleetGroup other = entry.getValue();
                    if (!other.id().equals(group.id())) {
                        List<String> shrunk = new ArrayList<>(other.poolIds());
                        // removeAll reports whether any pool was taken out, so only groups that
                        // actually lost a pool are rebuilt. Example: group A holds [p1, p2];
                        // putting group B with [p2] leaves A as [p1].
                        if (shrunk.removeAll(group.poolIds())) {
                            draft.groups.put(other.id(), new FleetGroup(other.id(), other.name(), shrunk,
                                    other.profileId(), other.schedule(), other.rules()));
                        }
                    }
                }
                // Any group with the same id is replaced, and the loop skipped it, so pools it
                // listed that the new group omits simply leave it.
                draft.groups.put(group.id(), group);
                return true;
            }
        });
    }

    public void putPool(final FleetPool pool) {
        mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // The pool's constructor already rejected duplicates within one pool; this edit
                // extends that uniqueness across all pools.
                requireProfile(draft, pool.profileId());
                // An account belongs to exactly one pool: admitting it here evicts it from any
                // other roster in the same edit.
                for (Map.Entry<String, FleetPool> entry : new ArrayList<>(draft.pools.entrySet())) {
                    FleetPool other = entry.getValue();
                    if (!other.id().equals(pool.id())) {
                        List<PoolSlot> kept = new ArrayList<>(other.slots().size());
                        for (PoolSlot slot : other.slots()) {
                            // roleOf returning null means the incoming pool does not claim this
                            // account, so the slot stays. Example: another pool holds a1 and a2,
                            // and the new pool holds a2, so the other pool is rebuilt with only
                            // a1.
                            if (pool.roleOf(slot.accountId()) == null) {
                                kept.add(slot);
                            }
                        }
                        if (kept.size() != other.slots().size()) {
                            // A pool that drops to zero slots remains in the draft; the rebuild
                            // keeps its name, profile, schedule and anchor.
                            draft.pools.put(other.id(), new FleetPool(other.id(), other.name(), kept,
                                    other.profileId(), other.schedule(), other.anchor()));
                        }
                    }
                }
                // Replaces any pool with the same id; groups refer to pools by id, so group
                // membership is untouched.
                draft.pools.put(pool.id(), pool);
                return true;
            }
        });
    }

    public void putProfile(final ConfigProfile profile) {
        mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Publishes unconditionally, even when an identical profile is posted again.
                draft.profiles.put(profile.id(), profile);
                return true;
            }
        });
    }

    public boolean removeFilter(final String filterId) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Returns false, leaving version unchanged, when no filter had that id.
                return draft.filters.remove(filterId) != null;
            }
        });
    }

    public boolean removeGroup(final String groupId) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // The group's pools stay in pools and are simply no longer listed by any group.
                return draft.groups.remove(groupId) != null;
            }
        });
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public boolean removePool(final String poolId) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // In the same edit, the pool's id is stripped from every group that lists it, so
                // no group points at a removed pool; a group left with no pools is kept.
                if (draft.pools.remove(poolId) == null) {
                    return false;
                }
                for (Map.Entry<String, FleetGroup> entry : new ArrayList<>(draft.groups.entrySet())) {
                    FleetGroup group = entry.getValue();
                    if (group.poolIds().contains(poolId)) {
                        List<String> shrunk = new ArrayList<>(group.poolIds());
                        // The String argument selects List.remove(Object), not removal by index.
                        shrunk.remove(poolId);
                        draft.groups.put(group.id(), new FleetGroup(group.id(), group.name(), shrunk,
                                group.profileId(), group.schedule(), group.rules()));
                    }
                }
                return true;
            }
        });
    }

    public boolean removeProfile(final String profileId) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                ConfigProfile profile = draft.profiles.get(profileId);
                // Builtin profiles and unknown ids both return false and publish nothing.
                if (profile == null || profile.builtin()) {
                    return false;
                }
                draft.profiles.remove(profileId);
                // Each group and pool pointing at the removed profile is rebuilt with a null
                // profileId, which requireProfile treats as no profile, all inside one published
                // edit.
                for (FleetGroup group : new ArrayList<>(draft.groups.values())) {
                    if (profileId.equals(group.profileId())) {
                        draft.groups.put(group.id(), new FleetGroup(group.id(), group.name(),
                                group.poolIds(), null, group.schedule(), group.rules()));
                    }
                }
                for (FleetPool pool : new ArrayList<>(draft.pools.values())) {
                    if (profileId.equals(pool.profileId())) {
                        draft.pools.put(pool.id(), new FleetPool(pool.id(), pool.name(), pool.slots(),
                                null, pool.schedule(), pool.anchor()));
                    }
                }
                return true;
            }
        });
    }

    public void replaceAll(TopologySnapshot snapshot) {
        // Skips the draft and the requireProfile checks: the given snapshot is published as it is,
        // and version bumps and listeners fire even if it matches the current one.
        if (snapshot == null) {
            throw new IllegalArgumentException("snapshot must not be null");
        }
        final Collection<Runnable> toFire;
        synchronized (lock) {
            current = snapshot;
            version++;
            toFire = listeners;
        }
        for (Runnable listener : toFire) {
            listener.run();
        }
    }

    /**
     * Snapshot swap that only lands while the version still equals {@code expectedVersion};
     * otherwise nothing changes and {@code false} is returned.
     */
    public boolean replaceIfVersion(long expectedVersion, TopologySnapshot snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("snapshot must not be null");
        }
        final Collection<Runnable> toFire;
        synchronized (lock) {
            // Example: a caller reads version() as 7 and builds a snapshot while putFilter moves
            // version to 8. This call then returns false, and the caller's snapshot is not
            // published.
            if (version != expectedVersion) {
                return false;
            }
            current = snapshot;
            version++;
            toFire = listeners;
        }
        for (Runnable listener : toFire) {
            listener.run();
        }
        return true;
    }

    public boolean setAccountOverride(String characterKey, final String key, Object value, OverrideEntry.Origin origin) {
        // Arguments are checked before mutate, so a bad characterKey or key throws without ever
        // taking the lock.
        if (characterKey == null || characterKey.isEmpty()) {
            throw new IllegalArgumentException("characterKey must be non-empty");
        }
        ConfigMaps.requireKey(key);
        final OverrideEntry entry = new OverrideEntry(value, origin);
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                Map<String, OverrideEntry> account = draft.overrides.get(characterKey);
                // A missing character map is created in the draft; if the edit then returns false,
                // the draft and that new empty map are discarded together.
                if (account == null) {
                    account = new LinkedHashMap<>();
                    draft.overrides.put(characterKey, account);
                }
                OverrideEntry previous = account.get(key);
                // An entry equal by sameAs to the stored one publishes nothing, so version and
                // listeners stay quiet.
                if (previous != null && previous.sameAs(entry)) {
                    return false; // idempotent re-post
                }
                account.put(key, entry);
                return true;
            }
        });
    }

    public boolean setAccountOverrides(String characterKey, Map<String, Object> values, OverrideEntry.Origin origin) {
        if (characterKey == null || characterKey.isEmpty() || values == null || origin == null) {
            throw new IllegalArgumentException("characterKey, values and origin are required");
        }
        // The values are copied and every key is validated before the edit, so one invalid key
        // throws before any entry is written.
        final Map<String, Object> copy = ConfigMaps.copy(values);
        for (String key : copy.keySet()) {
            ConfigMaps.requireKey(key);
        }
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                Map<String, OverrideEntry> account = draft.overrides.get(characterKey);
                if (account == null) {
                    account = new LinkedHashMap<>();
                    draft.overrides.put(characterKey, account);
                }
                boolean changed = false;
                // Keys are applied one by one, but the batch publishes once if at least one key
                // changed. Example: of two keys, one matches its stored entry and one differs,
                // which gives a single version bump. An empty values map returns false.
                for (Map.Entry<String, Object> entry : copy.entrySet()) {
                    OverrideEntry next = new OverrideEntry(entry.getValue(), origin);
                    OverrideEntry previous = account.get(entry.getKey());
                    if (previous != null && previous.sameAs(next)) {
                        continue; // idempotent re-post
                    }
                    account.put(entry.getKey(), next);
                    changed = true;
                }
                return changed;
            }
        });
    }

    public void setRolePreset(final PartyRole role, Map<String, Object> values) {
        // Returns nothing, so callers cannot tell whether the preset changed; a map equal by
        // ConfigMaps.sameMap publishes nothing.
        final Map<String, Object> copy = ConfigMaps.copy(values);
        mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // This local current is the draft's preset for the role, not the snapshot field of
                // the same name.
                Map<String, Object> current = draft.rolePresets.get(role);
                if (current != null && ConfigMaps.sameMap(current, copy)) {
                    return false;
                }
                draft.rolePresets.put(role, new LinkedHashMap<>(copy));
                return true;
            }
        });
    }

    public boolean setRuleEnabled(final String groupId, final String ruleId, final boolean enabled) {
        return mutate(new Mutation() {
            @Override
            public boolean apply(TopologySnapshot.Draft draft) {
                // Returns false for an unknown group, an unknown rule id, a locked rule, or a rule
                // already in the requested state; only the first rule whose id matches is
                // considered.
                FleetGroup group = draft.groups.get(groupId);
                if (group == null) {
                    return false;
                }
                List<ReactiveRule> rules = new ArrayList<>(group.rules());
                for (int i = 0; i < rules.size(); i++) {
                    ReactiveRule rule = rules.get(i);
                    if (!rule.id().equals(ruleId)) {
                        continue;
                    }
                    if (rule.locked() || rule.enabled() == enabled) {
                        return false; // locked, or already in that state
                    }
                    // The rule list is rebuilt and the group replaced, keeping its pools, profile
                    // and schedule.
                    rules.set(i, rule.withEnabled(enabled));
                    draft.groups.put(group.id(), new FleetGroup(group.id(), group.name(), group.poolIds(),
                            group.profileId(), group.schedule(), rules));
                    return true;
                }
                return false;
            }
        });
    }

    public TopologySnapshot snapshot() {
        // Every write in this class replaces this reference rather than changing the snapshot it
        // points to.
        return current;
    }

    /**
     * Monotonic snapshot version, bumped on every published change.
     */
    public long version() {
        // snapshot() and version() are separate lock-free reads, so a caller may get a snapshot
        // newer than the version it reads; replaceIfVersion re-checks the version under the lock.
        return version;
    }
}

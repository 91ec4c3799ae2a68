/*
 * Holds one pool of accounts as a value that cannot change after construction. The constructor
 * requires a non-empty id, caps the roster at MAX_SLOTS, rejects an account listed twice and fills
 * defaults, so every instance the getters expose already keeps those rules. roleOf scans the
 * stored slots for an account and returns its role, or null when no slot holds it.
 */
package xyz.torravia.multi.fleet;

import xyz.torravia.ui.first.view.ImmutableLists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 号池：至多 {@link #MAX_SLOTS} 个去重账号槽位 + 附着的 {@link ConfigProfile} 与日程。
 */
public final class FleetPool {

    private final String id;
    private final String name;
    private final List<PoolSlot> slots;
    private final String profileId;
    private final Schedule schedule;
    /**
     * Trimmed anchor, or {@code null} when blank.
     */
    private final String anchor;

    public FleetPool(String id, String name, List<PoolSlot> slots, String profileId, Schedule schedule) {
        this(id, name, slots, profileId, schedule, null);
    }

    public FleetPool(String id, String name, List<PoolSlot> slots, String profileId, Schedule schedule, String anchor) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("pool id must be non-empty");
        }
        // A null slot list is treated as an empty roster, so a pool with no accounts is valid.
        List<PoolSlot> roster = slots == null
                ? Collections.<PoolSlot>emptyList()
                : slots;
        // Example: seven slots fail here before duplicates are even checked, while exactly six
        // pass.
        if (roster.size() > MAX_SLOTS) {
            throw new IllegalArgumentException("a pool holds at most 6 accounts: " + id);
        }
        java.util.Set<String> seen = new HashSet<>();
        for (PoolSlot slot : roster) {
            // Set.add returns false for an accountId already seen, so the first repeat aborts
            // construction and roleOf never has two slots to choose between.
            if (!seen.add(slot.accountId())) {
                throw new IllegalArgumentException("account twice in pool " + id + ": " + slot.accountId());
            }
        }
        this.id = id;
        // A missing name falls back to the id, so name() is never null.
        this.name = name != null
                ? name
                : id;
        this.slots = ImmutableLists.copyOf(roster);
        this.profileId = profileId;
        // Schedule.EMPTY replaces null, so schedule() needs no null check by callers.
        this.schedule = schedule != null
                ? schedule
                : Schedule.EMPTY;
        // Example: "  north " is stored as "north", while "   " and null both become null.
        this.anchor = anchor == null || anchor.trim().isEmpty()
                ? null
                : anchor.trim();
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public List<PoolSlot> slots() {
        return slots;
    }

    /**
     * The trimmed anchor, or {@code null} when none was given.
     */
    public String anchor() {
        return anchor;
    }

    public String profileId() {
        return profileId;
    }

    public Schedule schedule() {
        return schedule;
    }

    /**
     * Returning null for an absent account is what FleetTopology.putPool uses as its membership
     * test when evicting accounts from other pools.
     */
    public PartyRole roleOf(String accountId) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).accountId().equals(accountId)) {
                return slots.get(i).role();
            }
        }
        return null;
    }

    public static final int MAX_SLOTS = 6;
}

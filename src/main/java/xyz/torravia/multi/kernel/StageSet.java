package xyz.torravia.multi.kernel;

import java.util.Arrays;

import xyz.torravia.multi.control.SessionHostKernel;

/**
 * The staged-slot set: a six-wide admission ring with oldest-first eviction that never evicts the
 * hero, plus pruning to a given slot list.
 */
public final class StageSet {

    private final int capacity;
    /**
     * The ring holds at most six entries regardless of capacity; capacity only bounds the slot
     * ids.
     */
    private final int[] stagedSlots = new int[SessionHostKernel.MAX_STAGE_SLOTS];
    private final long[] stagedAt = new long[SessionHostKernel.MAX_STAGE_SLOTS];
    private int stageSize;
    /**
     * Increases on every admission; a lower stagedAt value means an older member.
     */
    private long arrivals;
    private int focusedSlot;

    public StageSet(int capacity) {
        this.capacity = capacity;
    }

    public boolean contains(int slot) {
        return indexOf(slot) >= 0;
    }

    public int size() {
        return stageSize;
    }

    public int at(int index) {
        return stagedSlots[index];
    }

    public int hero() {
        return focusedSlot;
    }

    /** Snapshot of the staged ids in ring order. */
    public int[] slots() {
        return Arrays.copyOf(stagedSlots, stageSize);
    }

    /**
     * Makes the slot the hero, admitting it to the ring if needed. A full ring evicts its oldest
     * member other than the current hero.
     */
    public void focus(int slotId) {
        if (slotId == 0) {
            // Clearing the hero leaves the staged ring intact.
            focusedSlot = 0;
            return;
        }
        // Ids outside 1..capacity are ignored and leave the hero unchanged.
        if (slotId < 0 || slotId > capacity) {
            return;
        }
        if (indexOf(slotId) < 0) {
            if (stageSize < stagedSlots.length) {
                stagedSlots[stageSize] = slotId;
                stagedAt[stageSize] = ++arrivals;
                stageSize++;
            } else {
                // Evicts the oldest member that is not the hero; with no hero (0) every member is
                // a candidate.
                int victim = oldestExcluding(focusedSlot);
                stagedSlots[victim] = slotId;
                stagedAt[victim] = ++arrivals;
            }
        }
        focusedSlot = slotId;
    }

    /** Drop a slot; removing the hero clears the hero too. */
    public void remove(int slotId) {
        int index = indexOf(slotId);
        if (index >= 0) {
            // Shifts later entries down, keeping ring order; the copy length is 0 when the last
            // entry is removed.
            System.arraycopy(stagedSlots, index + 1, stagedSlots, index, stageSize - index - 1);
            System.arraycopy(stagedAt, index + 1, stagedAt, index, stageSize - index - 1);
            stageSize--;
            if (focusedSlot == slotId) {
                focusedSlot = 0;
            }
        }
    }

    /** Replaces the staged set with the valid, distinct ids of the list, keeping known arrival ages. */
    public void set(int[] slotIds) {
        int[] keptSlots = new int[SessionHostKernel.MAX_STAGE_SLOTS];
        long[] keptAt = new long[SessionHostKernel.MAX_STAGE_SLOTS];
        int keptSize = 0;
        for (int candidate : slotIds) {
            // Only the first six valid ids are kept; the rest of the list is dropped.
            if (keptSize == SessionHostKernel.MAX_STAGE_SLOTS) {
                break;
            }
            // Invalid and duplicate ids are skipped without using up a place.
            if (candidate < 1 || candidate > capacity || indexIn(keptSlots, keptSize, candidate) >= 0) {
                continue;
            }
            int at = indexOf(candidate);
            long staged;
            if (at >= 0) {
                staged = stagedAt[at];
            } else {
                // New members arrive in list order.
                staged = ++arrivals;
            }
            keptSlots[keptSize] = candidate;
            keptAt[keptSize] = staged;
            keptSize++;
        }
        // Whole-array copies also zero stale entries beyond keptSize.
        System.arraycopy(keptSlots, 0, stagedSlots, 0, stagedSlots.length);
        System.arraycopy(keptAt, 0, stagedAt, 0, stagedAt.length);
        stageSize = keptSize;
        // The hero is cleared if it did not survive the new list.
        if (focusedSlot != 0 && indexOf(focusedSlot) < 0) {
            focusedSlot = 0;
        }
    }

    private int indexOf(int slotId) {
        return indexIn(stagedSlots, stageSize, slotId);
    }

    private static int indexIn(int[] slots, int size, int slotId) {
        for (int i = 0; i < size; i++) {
            if (slots[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the earliest-arrived member other than {@code protectedSlot}; 0 when there is no
     * other member.
     */
    private int oldestExcluding(int protectedSlot) {
        int victim = -1;
        for (int i = 0; i < stageSize; i++) {
            if (stagedSlots[i] == protectedSlot) {
                continue;
            }
            if (victim < 0 || stagedAt[i] < stagedAt[victim]) {
                victim = i;
            }
        }
        // Falls back to index 0 when no other member exists.
        return victim >= 0 ? victim : 0;
    }
}

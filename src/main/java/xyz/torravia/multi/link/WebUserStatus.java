/*
 * Holds an account snapshot in final fields set once by the constructor, with one getter each, and
 * nests Pack for each slot pack's size and expiry.
 */
package xyz.torravia.multi.link;

import java.util.List;

/**
 * The user's account state: reference, masked e-mail, slot packs, slot usage
 * and remaining free swaps.
 */
public final class WebUserStatus {
    private final String ref;
    private final String emailMasked;
    private final List<Pack> packs;
    private final int slotsUsed;
    private final int slotsTotal;
    private final int freeSwapLeft;

    public WebUserStatus(String ref, String emailMasked, List<Pack> packs,
                         int slotsUsed, int slotsTotal, int freeSwapLeft) {
        this.ref = ref;
        this.emailMasked = emailMasked;
        // The list is stored and returned by reference, so later changes the caller makes to it
        // show through packs().
        this.packs = packs;
        // No check ties slotsUsed, slotsTotal or freeSwapLeft to each other or to the packs; any
        // int, negative included, is kept as given.
        this.slotsUsed = slotsUsed;
        this.slotsTotal = slotsTotal;
        this.freeSwapLeft = freeSwapLeft;
    }

    public int slotsTotal() {
        return slotsTotal;
    }

    public int slotsUsed() {
        return slotsUsed;
    }

    public int freeSwapLeft() {
        return freeSwapLeft;
    }

    public String emailMasked() {
        return emailMasked;
    }

    public String ref() {
        return ref;
    }

    public List<Pack> packs() {
        return packs;
    }

    /** One slot pack: its size and its expiry. */
    public static final class Pack {
        private final int slotCount;
        private final long expiresAtMs;

        public Pack(int slotCount, long expiresAtMs) {
            this.slotCount = slotCount;
            this.expiresAtMs = expiresAtMs;
        }

        public long expiresAtMs() {
            return expiresAtMs;
        }

        public int slotCount() {
            return slotCount;
        }
    }
}

/*
 * Represents a slot that must have an account id and a character key. The constructor rejects bad
 * input with IllegalArgumentException, so the getters always return a slot of at least 1 and
 * non-empty strings.
 */
package xyz.torravia.multi.control;

/** Identity of a client slot. */
public final class SlotIdentity {
    private final int slot;
    private final String accountId;
    private final String characterKey;

    public SlotIdentity(int slot, String accountId, String characterKey) {
        // isEmpty checks length only, so " " passes while "" or slot 0 throws.
        if (slot < 1 || accountId == null || accountId.isEmpty()
                || characterKey == null || characterKey.isEmpty()) {
            throw new IllegalArgumentException("slot, account id and character key are required");
        }
        this.slot = slot;
        this.accountId = accountId;
        this.characterKey = characterKey;
    }

    public int slot() {
        return slot;
    }

    public String accountId() {
        return accountId;
    }

    public String characterKey() {
        return characterKey;
    }
}

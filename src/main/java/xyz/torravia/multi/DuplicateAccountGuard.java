/*
 * Tracks which account each numbered slot holds, so that one account is claimed by at most one
 * slot at a time. Two maps mirror each other under one lock, slot to account and account to slot;
 * claim writes both and release clears both.
 */
package xyz.torravia.multi;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one account claimed by at most one slot at a time.
 */
public final class DuplicateAccountGuard {
    private DuplicateAccountGuard() {
    
    }

    private static final Object LOCK = new Object();
    private static final Map<Integer, String> claimedBySlot = new HashMap<>();
    private static final Map<String, Integer> slotByAccount = new HashMap<>();

   
    /**
     * Returns false only when a different slot holds the account. A null account always passes and
     * records nothing.
     */
    public static boolean claim(int slot, String accountName) {
        if (accountName == null)
            return true; 
        synchronized (LOCK) {
            Integer holder = slotByAccount.get(accountName);
            if (holder != null && holder != slot)
                return false; 
            String prev = claimedBySlot.put(slot, accountName);
            // When a slot switches accounts, the old account's reverse entry is dropped so another
            // slot can claim it; for example, slot 1 moving from A to B frees A.
            if (prev != null && !prev.equals(accountName))
                slotByAccount.remove(prev); 
            slotByAccount.put(accountName, slot);
            return true;
        }
    }

  
    public static void release(int slot) {
        synchronized (LOCK) {
            String acct = claimedBySlot.remove(slot);
            if (acct != null)
                slotByAccount.remove(acct);
        }
    }
}

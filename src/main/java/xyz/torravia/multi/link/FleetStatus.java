/*
 * Holds one fleet account summary in final fields, filled by FleetStatusClient.fetch from the
 * status answer: masked email, account count and limit, packs, slot usage, unassigned accounts and
 * device count.
 */
package xyz.torravia.multi.link;

import java.util.List;

/** The current account summary for the fleet card. */
public final class FleetStatus {
    private final String emailMasked;
    private final int accountCount, accountLimit;
    private final List<WebUserStatus.Pack> packs;
    /**
     * Each count is 0 when the status answer lacked that field, so 0 does not prove the server
     * reported zero.
     */
    private final int slotsUsed, slotsTotal, unassignedAccounts, devices;

    public FleetStatus(String emailMasked, int accountCount, int accountLimit,
                       List<WebUserStatus.Pack> packs, int slotsUsed, int slotsTotal,
                       int unassignedAccounts, int devices) {
        this.emailMasked = emailMasked; this.accountCount = accountCount;
        this.accountLimit = accountLimit; this.packs = packs;
        this.slotsUsed = slotsUsed; this.slotsTotal = slotsTotal;
        this.unassignedAccounts = unassignedAccounts; this.devices = devices;
    }
    public int accountCount() { return accountCount; }
    public int accountLimit() { return accountLimit; }
    public int devices() { return devices; }
    public String emailMasked() { return emailMasked; }
    /**
     * Returns the list as given; fetch passes an unmodifiable list.
     */
    public List<WebUserStatus.Pack> packs() { return packs; }
    public int slotsTotal() { return slotsTotal; }
    public int slotsUsed() { return slotsUsed; }
    public int unassignedAccounts() { return unassignedAccounts; }
}

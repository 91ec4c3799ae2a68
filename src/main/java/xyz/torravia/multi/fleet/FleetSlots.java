package xyz.torravia.multi.fleet;

/**
 * Read view of the worker slot table.
 */
public interface FleetSlots {

    /**
     * Account of the worker in a slot.
     */
    String accountOf(int slot);

    /**
     * Character key of the worker in a slot.
     */
    String characterKeyOf(int slot);

    /**
     * The slot an account is running in.
     */
    int slotOf(String accountId);
}

package xyz.torravia.multi.control;

/** Receives control events; every callback defaults to a no-op. */
public interface ControlListener {
  default void onSlotIdentity(SlotIdentity identity) {
  }

  default void onAck(CommandAck ack) {
  }

  default void onConfigState(AutoConfigState state) {
  }

  default void onAlert(AlertEvent alert) {
  }

  default void onInventory(InventorySnapshot snapshot) {
  }

  /**
   * Carries only the slot number, while the other callbacks receive an object.
   */
  default void onSlotCleared(int slot) {
  }
}

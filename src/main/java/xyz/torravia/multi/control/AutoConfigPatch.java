/*
 * Describes a request to change a slot's configuration values and carries an expected revision
 * number, the origin and an optional reason. The change map is copied through ConfigValues, which
 * limits values to the types it accepts.
 */
package xyz.torravia.multi.control;

import java.util.Map;

public final class AutoConfigPatch {
  private final String commandId;
  private final int slot;
  private final long expectedRevision;
  private final Map<String, Object> changes;
  private final CommandOrigin origin;
  private final String reason;

  /**
   * Shorthand for a patch from USER with no reason.
   */
  public AutoConfigPatch(String commandId, int slot, long expectedRevision, Map<String, Object> changes) {
    this(commandId, slot, expectedRevision, changes, CommandOrigin.USER, null);
  }

  public AutoConfigPatch(
      String commandId,
      int slot,
      long expectedRevision,
      Map<String, Object> changes,
      CommandOrigin origin,
      String reason) {
    this.commandId = Commands.requireId(commandId);
    this.slot = slot;
    this.expectedRevision = expectedRevision;
    // Throws on an empty key or on any value that is not an int[], Boolean, Integer or String,
    // null included.
    this.changes = ConfigValues.immutableCopy(changes);
    if (origin == null) {
      throw new IllegalArgumentException("origin must not be null");
    }
    this.origin = origin;
    this.reason = reason;
  }

  public Map<String, Object> changes() {
    return changes;
  }

  public String commandId() {
    return commandId;
  }

  public long expectedRevision() {
    return expectedRevision;
  }

  public CommandOrigin origin() {
    return origin;
  }

  public String reason() {
    return reason;
  }

  public int slot() {
    return slot;
  }
}

/*
 * Reply to a command, identified by its id and slot, carrying a status, a message and a revision
 * number. The id must be non-empty and the status non-null.
 */
package xyz.torravia.multi.control;

public final class CommandAck {
  private final String commandId;
  private final int slot;
  private final AckStatus status;
  private final String message;
  private final long newRevision;

  public CommandAck(String commandId, int slot, AckStatus status, String message, long newRevision) {
    if (status == null) {
      throw new IllegalArgumentException("status must not be null");
    }
    this.commandId = Commands.requireId(commandId);
    this.slot = slot;
    this.status = status;
    // A null message becomes empty, so message() never returns null.
    this.message = message == null ? "" : message;
    this.newRevision = newRevision;
  }

  public String commandId() {
    return commandId;
  }

  public String message() {
    return message;
  }

  public long newRevision() {
    return newRevision;
  }

  public int slot() {
    return slot;
  }

  public AckStatus status() {
    return status;
  }
}

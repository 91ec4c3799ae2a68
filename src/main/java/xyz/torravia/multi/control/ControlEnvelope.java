/*
 * Wraps one payload for a slot together with a message kind, a sequence number and a send time in
 * milliseconds. Kind and payload must be non-null, while the payload's type is left open as
 * Object.
 */
package xyz.torravia.multi.control;

/** Versioned wrapper carrying sequencing metadata plus a single payload. */
public final class ControlEnvelope {
  public static final int SCHEMA_VERSION = 1;

  private final ControlMessageKind kind;
  private final int slot;
  private final long seq;
  private final long sentAtMs;
  private final Object payload;

  public ControlEnvelope(ControlMessageKind kind, int slot, long seq, long sentAtMs, Object payload) {
    if (kind == null) {
      throw new IllegalArgumentException("kind must not be null");
    }
    if (payload == null) {
      throw new IllegalArgumentException("payload must not be null");
    }
    this.kind = kind;
    this.slot = slot;
    this.seq = seq;
    this.sentAtMs = sentAtMs;
    this.payload = payload;
  }

  public ControlMessageKind kind() {
    return kind;
  }

  public Object payload() {
    return payload;
  }

  /**
   * Every envelope reports the class-wide constant, 1, and does not keep a version of its own.
   */
  public int schemaVersion() {
    return SCHEMA_VERSION;
  }

  public long sentAtMs() {
    return sentAtMs;
  }

  public long seq() {
    return seq;
  }

  public int slot() {
    return slot;
  }
}

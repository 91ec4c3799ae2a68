package xyz.torravia.multi.control;

/** What a {@link ControlEnvelope} carries. */
public enum ControlMessageKind {
  COMMAND,
  /**
   * A patch carries a revision; see REJECTED_STALE_REVISION.
   */
  PATCH
}

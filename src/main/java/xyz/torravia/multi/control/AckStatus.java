package xyz.torravia.multi.control;

/** Outcome of a command, as a session acknowledges it. */
public enum AckStatus {
  /** Carried out by the session. */
  APPLIED,
  /** Held back until a person confirms it (agent commands of CommandPolicy.CONFIRM_WHEN_AGENT). */
  NEEDS_CONFIRMATION,
  /** Refused: origin not allowed, slot not open, or the game refused it (message says why). */
  REJECTED,
  /** A patch built against another revision than the slot's current one. */
  STALE,
  /** The session failed while carrying it out. */
  FAILED
}

package xyz.torravia.multi.control;

/** Outcome of a command, as a session acknowledges it (the names are fleet event outcomes too). */
public enum AckStatus {
  /** Carried out by the session. */
  APPLIED,
  /** Refused: slot not open, origin not allowed, or the game refused it (the message says why). */
  REJECTED_INVALID,
  /** A patch built against another revision than the slot's current one. */
  REJECTED_STALE_REVISION,
  /** Held back until a person confirms it (agent commands of CommandPolicy.CONFIRM_WHEN_AGENT, agent patches). */
  REJECTED_NEEDS_CONFIRMATION,
  /** The session failed while carrying it out. */
  FAILED
}

package xyz.torravia.multi.control;

/** Who issued a command or patch. */
public enum CommandOrigin {
  USER,
  AGENT,
  RULE,
  /**
   * The plane's schedules submit their patches and commands under SYSTEM.
   */
  SYSTEM
}

package xyz.torravia.multi.control;

/** Where an auto configuration came from. */
public enum ConfigSource {
  /** Read from the session's own settings (at login, or after a change made in the game). */
  SESSION,
  /** The result of an applied {@link AutoConfigPatch}. */
  PATCH
}

package xyz.torravia.multi.control;

/** How far the player has taken a session over from its auto. */
public enum ManualOverrideMode {
  /**
   * The only mode there is: no takeover by the player.
   */
  NONE
}

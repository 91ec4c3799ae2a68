package xyz.torravia.multi.control;

/** Where a session stands on its way into the game. */
public enum LoginState {
  OFFLINE,
  CONNECTING,
  SELECTING,
  /**
   * Only a leader IN_GAME has its position published to the pool.
   */
  IN_GAME,
  RECONNECTING
}

package xyz.torravia.multi.control;

/** The commands the fleet can send to a session, in ControlCapabilities order. */
public enum AutoCommandType {
  /**
   * Keep this order; it follows ControlCapabilities.
   */
  START_HUNT,
  STOP_AUTO,
  PAUSE_AUTO,
  RESUME_AUTO,
  GO_VILLAGE,
  CHANGE_ZONE,
  FOLLOW_LEADER_ZONE,
  SELL_TRASH_NOW,
  SET_MANUAL_OVERRIDE,
  RESUME_AUTO_AT_CURRENT_POS,
  RESUME_AUTO_AT_SAVED_POINT,
  SEND_CHAT,
  REQUEST_INVENTORY,
  LOGOUT,
  SYNC_PARTY_ROSTER,
  FORM_POOL_PARTY,
  CHANGE_PARTY_LEADER,
  LEAVE_POOL_PARTY,
  START_MAIN_QUEST
}

package xyz.torravia.multi.ui.fleet.model;

/** Hành động lỗi tài khoản. */
public enum AccountAction {
  /**
   * NONE marks an issue with no action. AccountIssue never holds a null action.
   */
  RELINK, ASSIGN_SLOT_ON_WEB, FORGET, NONE
}

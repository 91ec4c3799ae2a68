package xyz.torravia.multi.ui.fleet.model;

/** Nút điều khiển từng dòng tài khoản. */
public enum AccountLoginAction {
	/**
	 * NONE means no button. AccountRow requires a non-null action.
	 */
	LOGIN, LOGOUT, STOP, RELOGIN, NONE
}

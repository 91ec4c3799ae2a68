package xyz.torravia.multi.ui.fleet.model;

/** Đăng nhập / đăng xuất cả pool. */
public enum PoolLoginAction {
    LOGIN, LOGOUT, STOP, NONE
}

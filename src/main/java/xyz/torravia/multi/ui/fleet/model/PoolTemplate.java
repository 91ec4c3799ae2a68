package xyz.torravia.multi.ui.fleet.model;

/** Template nhóm khi thêm pool. */
public enum PoolTemplate {
    UP_YEN_3,
    UP_DO_3,
    SOLO
}

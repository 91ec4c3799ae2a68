package xyz.torravia.multi.ui.fleet.model;

/** Mẫu rule phản ứng để thêm nhanh. */
public enum RuleTemplate {
    DISCONNECT_RECONNECT,
    BAG_FULL_SELL,
    LOW_MP_PAUSE,
    PK_RETURN_VILLAGE,
    DEATH_LOOP_PAUSE
}

package xyz.torravia.multi.ui.fleet.model;

/** Lệnh gửi tới mọi slot của một pool. */
public enum PoolCommand {
    GO_VILLAGE,
    SELL_TRASH,
    GATHER_TO_LEADER_ZONE,
    FORM_PARTY
}

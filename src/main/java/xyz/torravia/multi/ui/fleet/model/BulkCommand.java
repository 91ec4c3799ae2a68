package xyz.torravia.multi.ui.fleet.model;

/** Lệnh hàng loạt. */
public enum BulkCommand { GO_VILLAGE_SELL, PAUSE, RESUME, GATHER_TO_LEADER_ZONE }

package xyz.torravia.multi.ui.fleet.model;

/** Phạm vi auto. */
public enum AutoScopeTier { GLOBAL_40, POOL_11, ACCOUNT_15 }

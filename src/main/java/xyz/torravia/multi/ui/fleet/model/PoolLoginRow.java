package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một dòng đăng nhập theo pool trong trang tài khoản. */
public final class PoolLoginRow {
    public final String poolId;
    public final String label;
    public final String onlineText;
    public final FleetTone tone;
    public final PoolLoginAction action;
    public final String actionLabel;

    public PoolLoginRow(String poolId, String label, String onlineText, FleetTone tone,
                        PoolLoginAction action, String actionLabel) {
        this.poolId = Objects.requireNonNull(poolId, "poolId");
        this.label = Objects.requireNonNull(label, "label");
        this.onlineText = Objects.requireNonNull(onlineText, "onlineText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.action = Objects.requireNonNull(action, "action");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}

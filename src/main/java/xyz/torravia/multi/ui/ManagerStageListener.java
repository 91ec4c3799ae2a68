package xyz.torravia.multi.ui;

/**
 * Listener bound to the manager stage. Implements both the alert banner and
 * the floating bubble callbacks so one object can serve both.
 */
public final class ManagerStageListener implements AlertBanner.SwitchHandler, FloatingBubble.TapListener {

    public final InstanceManagerStage stage;

    public ManagerStageListener(InstanceManagerStage stage) {
        this.stage = stage;
    }

    /**
     * Forwards to the static handler on InstanceManagerStage with the bound stage. The stage is
     * not checked for null here.
     */
    @Override
    public void onSwitch(SessionAlerts.Alert alert) {
        InstanceManagerStage.onAlertSwitch(stage, alert);
    }

    @Override
    public void onTap() {
        // The bubble tap reaches the same stage, so one instance can serve both roles.
        InstanceManagerStage.onBubbleTap(stage);
    }
}

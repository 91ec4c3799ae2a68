package xyz.torravia.multi.fleet;

/** Runs the status poller's or the event log's task, depending on {@code mode}. */
public final class FleetCleanupTask implements Runnable {
    public final int mode;
    public final Object target;

    public FleetCleanupTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 needs a FleetStatusPoller target; every other mode casts the target to
        // FleetEventLog.
        switch (mode) {
            case 0:
                FleetControlPlane.FleetStatusPoller.pollStatus((FleetControlPlane.FleetStatusPoller) target);
                break;
            default:
                FleetEventLog.flushLog((FleetEventLog) target);
                break;
        }
    }
}

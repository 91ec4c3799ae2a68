package xyz.torravia.multi.fleet;

/** Recurring loop tasks on the control plane; {@code mode} picks which one runs. */
public final class FleetPlaneTask implements Runnable {
    public final int mode;
    public final FleetControlPlane plane;

    public FleetPlaneTask(FleetControlPlane plane, int mode) {
        this.mode = mode;
        this.plane = plane;
    }

    @Override
    public final void run() {
        // Mode 0 refreshes and mode 1 ticks schedules. Any other value runs maintenance, not
        // nothing.
        switch (mode) {
            case 0:
                plane.refresh();
                break;
            case 1:
                plane.tickSchedules();
                break;
            default:
                FleetControlPlane.tickMaintenance(plane);
                break;
        }
    }
}

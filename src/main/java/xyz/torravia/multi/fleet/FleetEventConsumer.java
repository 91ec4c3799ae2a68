/*
 * Routes each accepted item by mode: mode 0 records it as a FleetEvent on the DiagFleetEvents
 * target, while other modes pass the target and item to FleetControlPlane.applyAutoCommand as a
 * control plane and an AutoCommand.
 */
package xyz.torravia.multi.fleet;

import java.util.function.Consumer;

import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.telemetry.DiagFleetEvents;

/** Records fleet events or hands auto commands to the control plane, depending on {@code mode}. */
public final class FleetEventConsumer implements Consumer {
    public final int mode;
    public final Object target;

    public FleetEventConsumer(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object item) {
        switch (mode) {
            case 0:
                ((DiagFleetEvents) target).record((FleetEvent) item);
                break;
            // Every mode other than 0 lands here, not just 1, so a target or item of the wrong
            // type fails with ClassCastException.
            default:
                FleetControlPlane.applyAutoCommand((FleetControlPlane) target, (AutoCommand) item);
                break;
        }
    }
}

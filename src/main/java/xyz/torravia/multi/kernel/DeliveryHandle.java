/*
 * Wraps one target object and an int kind so that one instance can serve as a listener delivery, a
 * scheduled-future handle or a reconnect port. The method called decides how target is cast, so
 * the caller must build the handle with a target of the matching type. Only to consults kind,
 * which selects the FanOut method and so the expected target type; cancel and reconnect ignore it.
 */
package xyz.torravia.multi.kernel;

import java.util.concurrent.ScheduledFuture;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.SlotIdentity;

/** Listener deliveries, future cancellation and reconnects over one target, routed by kind. */
public final class DeliveryHandle implements LoginScheduler.Handle, StagedSessionHostKernel.Delivery,
        StaggeredLoginCoordinator.ReconnectPort {

    /**
     * Read only by to: 1 to 4 select config, identity, ack and alert delivery, and any other value
     * selects inventory.
     */
    public final int kind;
    public final Object target;

    public DeliveryHandle(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /** Delivers the target value to the listener. */
    @Override
    public void to(ControlListener listener) {
        switch (kind) {
            case 1 -> StagedSessionHostKernel.FanOut.deliverConfig((AutoConfigState) target, listener);
            case 2 -> StagedSessionHostKernel.FanOut.deliverIdentity((SlotIdentity) target, listener);
            case 3 -> StagedSessionHostKernel.FanOut.deliverAck((CommandAck) target, listener);
            case 4 -> StagedSessionHostKernel.FanOut.deliverAlert((AlertEvent) target, listener);
            default -> StagedSessionHostKernel.FanOut.deliverInventory((InventorySnapshot) target, listener);
        }
    }

    /** Cancels the target future. */
    @Override
    public void cancel() {
        // A handle built around anything other than a ScheduledFuture throws ClassCastException
        // here.
        LoginScheduler.cancelFuture((ScheduledFuture) target);
    }

    @Override
    public void reconnect(int accountIndex) {
        ((StaggeredLoginCoordinator) target).reconnect(accountIndex);
    }
}

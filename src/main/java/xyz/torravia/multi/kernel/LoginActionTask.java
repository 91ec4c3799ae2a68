/*
 * Runnable that carries three untyped references and a kind, and casts them only when run to the
 * types the chosen static method needs. Kinds 0 to 4 pass a login port, a pending login and the
 * coordinator to one of the coordinator's posted login steps. Any other kind reuses the same three
 * fields as a ProcessExit, a BooleanSupplier and a Consumer for runShutdownThenExit. Since casting
 * happens in run, a wrong argument type surfaces there as ClassCastException, not at construction.
 */
package xyz.torravia.multi.kernel;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Login actions the coordinator posts for a pending login, plus the process-exit body. */
public final class LoginActionTask implements Runnable {

    public final int kind;
    /**
     * Holds the coordinator for kinds 0 to 4 but the ProcessExit for other kinds, hence typed as
     * Object.
     */
    public final Object coordinator;
    public final Object pending;
    public final Object port;

    public LoginActionTask(Object coordinator, Object pending, Object port, int kind) {
        this.kind = kind;
        this.coordinator = coordinator;
        this.pending = pending;
        this.port = port;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> StaggeredLoginCoordinator.postedTicketLogin((SessionLoginPort) port,
                    (StaggeredLoginCoordinator.Pending) pending, (StaggeredLoginCoordinator) coordinator);
            case 1 -> StaggeredLoginCoordinator.postedTokenLogin((SessionLoginPort) port,
                    (StaggeredLoginCoordinator.Pending) pending, (StaggeredLoginCoordinator) coordinator);
            case 2 -> StaggeredLoginCoordinator.postedSavedLogin((SessionLoginPort) port,
                    (StaggeredLoginCoordinator.Pending) pending, (StaggeredLoginCoordinator) coordinator);
            case 3 -> StaggeredLoginCoordinator.postedEnterGame((SessionLoginPort) port,
                    (StaggeredLoginCoordinator.Pending) pending, (StaggeredLoginCoordinator) coordinator);
            case 4 -> StaggeredLoginCoordinator.postedBootCheck((SessionLoginPort) port,
                    (StaggeredLoginCoordinator.Pending) pending, (StaggeredLoginCoordinator) coordinator);
            // Here coordinator, pending and port are passed as the exit object, the condition and
            // the callback, in that order.
            default -> ProcessExit.runShutdownThenExit((ProcessExit) coordinator, (BooleanSupplier) pending, (Consumer) port);
        }
    }

    /**
     * Typed constructor fixed to kind 3, so run enters the game and the argument types are checked
     * at compile time.
     */
    public LoginActionTask(SessionLoginPort port, StaggeredLoginCoordinator.Pending pending,
            StaggeredLoginCoordinator coordinator) {
        this.kind = 3;
        this.coordinator = coordinator;
        this.port = port;
        this.pending = pending;
    }
}

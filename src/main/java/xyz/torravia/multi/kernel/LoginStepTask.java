package xyz.torravia.multi.kernel;

/** Per-slot login steps of the coordinator for one login port, chosen by kind. */
public final class LoginStepTask implements Runnable {

    public final int kind;
    public final StaggeredLoginCoordinator coordinator;
    public final SessionLoginPort port;
    public final int slot;

    public LoginStepTask(StaggeredLoginCoordinator coordinator, SessionLoginPort port, int slot, int kind) {
        this.kind = kind;
        this.coordinator = coordinator;
        this.port = port;
        this.slot = slot;
    }

    @Override
    public final void run() {
        // Kind 0 runs loginPhaseStep and any other kind runs gamePhaseStep; both get the same
        // coordinator, port and slot.
        switch (kind) {
            case 0 -> StaggeredLoginCoordinator.loginPhaseStep(coordinator, port, slot);
            default -> StaggeredLoginCoordinator.gamePhaseStep(coordinator, port, slot);
        }
    }
}

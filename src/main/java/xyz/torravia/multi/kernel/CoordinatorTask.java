package xyz.torravia.multi.kernel;

/** Coordinator-level task bodies, chosen by kind. */
public final class CoordinatorTask implements Runnable {

    public final int kind;
    public final StaggeredLoginCoordinator coordinator;

    public CoordinatorTask(StaggeredLoginCoordinator coordinator, int kind) {
        this.kind = kind;
        this.coordinator = coordinator;
    }

    /** 0 = run the login chain; otherwise step it. */
    @Override
    public final void run() {
        // Only kind 0 runs the whole chain; every other kind steps it.
        switch (kind) {
            case 0 -> StaggeredLoginCoordinator.runChain(coordinator);
            default -> StaggeredLoginCoordinator.stepChain(coordinator);
        }
    }
}

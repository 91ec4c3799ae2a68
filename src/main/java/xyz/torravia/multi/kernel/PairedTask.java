/*
 * Runnable that holds two untyped arguments and a kind, and when run casts them for one of two
 * static calls.
 */
package xyz.torravia.multi.kernel;

/** Two-argument task bodies for the kernel and the login coordinator, chosen by kind. */
public final class PairedTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public PairedTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kind 0 treats first as the kernel and second as a Delivery for deliver; any other kind
        // treats them as a coordinator and its Pending for runPending.
        switch (kind) {
            case 0 -> StagedSessionHostKernel.deliver((StagedSessionHostKernel) first,
                    (StagedSessionHostKernel.Delivery) second);
            default -> StaggeredLoginCoordinator.runPending((StaggeredLoginCoordinator) first,
                    (StaggeredLoginCoordinator.Pending) second);
        }
    }
}

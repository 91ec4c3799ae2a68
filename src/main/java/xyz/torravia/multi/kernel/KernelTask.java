/*
 * Runnable whose kind, fixed at construction, selects one parameterless static call.
 */
package xyz.torravia.multi.kernel;

/** Parameterless kernel task bodies, chosen by kind. */
public final class KernelTask implements Runnable {

    public final int kind;

    public KernelTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 runs the no-op window raiser; every other kind runs the kernel hook.
        switch (kind) {
            case 0 -> KernelPlatform.noOpWindowRaiser();
            default -> StagedSessionHostKernel.runHook();
        }
    }
}

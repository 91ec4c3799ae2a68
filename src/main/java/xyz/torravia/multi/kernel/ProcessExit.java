package xyz.torravia.multi.kernel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Ends the process once: a shutdown step first, then the exit with its status. */
public final class ProcessExit {

    private final AtomicBoolean started = new AtomicBoolean();

    /**
     * Runs {@code shutdown}, then hands {@code exit} status 0 when it reported a clean shutdown and
     * 1 otherwise (also when it threw). Only the first call on one ProcessExit does anything.
     */
    public static void runShutdownThenExit(ProcessExit processExit, BooleanSupplier shutdown,
            Consumer<Integer> exit) {
        // compareAndSet lets exactly one caller through, even across threads; every later call
        // returns without exiting.
        if (!processExit.started.compareAndSet(false, true)) {
            return;
        }
        boolean clean = false;
        try {
            clean = shutdown.getAsBoolean();
        } finally {
            exit.accept(clean ? 0 : 1);
        }
    }
}

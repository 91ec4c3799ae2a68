package xyz.torravia.multi.link;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import xyz.torravia.multi.telemetry.TraceContext;

/**
 * A {@link LinkScheduler} over one executor of daemon threads. Each task
 * carries the caller's {@link TraceContext}, and a runtime exception it
 * throws is logged rather than propagated.
 */
public final class ThreadLinkScheduler implements LinkScheduler {
    private final ScheduledThreadPoolExecutor executor;

    /**
     * {@code threads} is the core pool size, at least one.
     */
    public ThreadLinkScheduler(int threads) {
        AtomicInteger sequence = new AtomicInteger();
        // Daemon threads, named nso-link-1, nso-link-2 and so on, do not keep the JVM running.
        ThreadFactory factory = task -> {
            Thread thread = new Thread(task, "nso-link-" + sequence.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // A thread count of zero or below still gives one thread.
        this.executor = new ScheduledThreadPoolExecutor(Math.max(1, threads), factory);
        // Cancelled tasks are removed from the queue at once.
        this.executor.setRemoveOnCancelPolicy(true);
    }

    @Override
    public long nowMs() {
        return System.currentTimeMillis();
    }

    @Override
    public Handle schedule(long delayMs, Runnable action) {
        // The task carries the TraceContext of the scheduling thread.
        Runnable traced = TraceContext.wrap(action);
        // A negative delay runs at once.
        ScheduledFuture<?> future = executor.schedule(
                () -> runQuietly(traced), Math.max(0, delayMs), TimeUnit.MILLISECONDS);
        // cancel(false) drops a pending task but lets a running one finish.
        return () -> future.cancel(false);
    }

    public void shutdown() {
        // Interrupts running tasks and drops queued ones. The executor refuses schedules after
        // this.
        executor.shutdownNow();
    }

    /**
     * Runs one task, logging the type of any runtime exception it throws.
     */
    static void runQuietly(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            System.err.println("[link] task failed: " + e.getClass().getName());
        }
    }
}

package xyz.torravia.multi.kernel;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The timer the login coordinator runs its steps on: one kernel thread, tasks in order. */
public final class LoginScheduler {

    /** A scheduled step that can still be called off. */
    public interface Handle {
        void cancel();
    }

    private final ScheduledExecutorService executor;

    public LoginScheduler(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Handle schedule(Runnable task, long delayMs) {
        return new DeliveryHandle(executor.schedule(task, Math.max(0L, delayMs), TimeUnit.MILLISECONDS), 0);
    }

    /** Calls the step off unless it is already running. */
    public static void cancelFuture(ScheduledFuture future) {
        future.cancel(false);
    }
}

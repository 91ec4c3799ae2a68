package xyz.torravia.multi.resources;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single fair lock acquired with a bounded wait; {@link #acquire()} returns false when the
 * wait runs out.
 */
public final class Tier130InstallCoordinator {

    /** Bounded wait used by instances created without an explicit wait. */
    public static final long DEFAULT_WAIT_MILLIS = 90_000L;

    /**
     * The lock is fair, and timed tryLock honors fairness, so waiters acquire roughly in arrival
     * order.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final long waitMillis;

    public Tier130InstallCoordinator() {
        this(DEFAULT_WAIT_MILLIS);
    }

    public Tier130InstallCoordinator(long waitMillis) {
        if (waitMillis < 1) {
            throw new IllegalArgumentException("waitMillis must be positive");
        }
        this.waitMillis = waitMillis;
    }

    public boolean acquire() throws InterruptedException {
        return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Call this only on the thread whose acquire() returned true, or unlock throws
     * IllegalMonitorStateException. Because the lock is reentrant, each successful acquire needs
     * one release.
     */
    public void release() {
        lock.unlock();
    }
}

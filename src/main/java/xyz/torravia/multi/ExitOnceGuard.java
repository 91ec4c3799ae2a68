/*
 * Runs an exit action at most once, on whichever comes first: the session's logout callback or a
 * daemon watchdog that wakes after a fallback delay. Both paths share one guard, and its atomic
 * flag lets only the first caller run the action.
 */
package xyz.torravia.multi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs an exit action once, after logout completes or a fallback delay passes.
 */
public final class ExitOnceGuard {
    private final AtomicBoolean fired = new AtomicBoolean(false);

    private ExitOnceGuard() {
    }

    private void fireOnce(Runnable exit) {
        // compareAndSet lets exactly one of the two racing threads win.
        if (fired.compareAndSet(false, true)) {
            exit.run();
        }
    }

    public static void afterLogoutOrTimeout(NsoSession session, Runnable exit, long fallbackMillis) {
        ExitOnceGuard guard = new ExitOnceGuard();
        session.requestLogout(() -> guard.fireOnce(exit));
        Thread watchdog = new Thread(() -> fireAfterDelay(fallbackMillis, guard, exit),
                "nso-logout-fallback");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    static void fireAfterDelay(long millis, ExitOnceGuard guard, Runnable exit) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interrupted) {
            // On interrupt the flag is restored and nothing fires, leaving the logout callback as
            // the only path.
            Thread.currentThread().interrupt();
            return;
        }
        guard.fireOnce(exit);
    }

}

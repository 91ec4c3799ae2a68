package xyz.torravia.multi.link;

/**
 * The clock and delayed execution the link's pollers run on.
 */
public interface LinkScheduler {
    /** The current time in milliseconds. */
    long nowMs();

    /** Runs {@code action} once after {@code delayMs}. */
    Handle schedule(long delayMs, Runnable action);

    /** A scheduled action; cancelling drops it if it has not started. */
    interface Handle {
        /**
         * Only an action still waiting is dropped. One already started runs on.
         */
        void cancel();
    }
}

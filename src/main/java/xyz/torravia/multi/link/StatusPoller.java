package xyz.torravia.multi.link;

/**
 * Keeps the fleet status polled while started.
 *
 * <p>Polls once on {@link #start}, then every {@link #PERIOD_MS}, plus on
 * demand through {@link #refresh(Reason)}. Apart from a refresh after a link,
 * polls are at least {@link #MIN_GAP_MS} apart, and a rate-limit answer with a
 * retry delay blocks every refresh until that delay has passed.
 *
 * <p>At most one poll is in flight. A refresh after a link that arrives while
 * one runs is remembered and run when it ends; any other refresh arriving then
 * is declined.
 */
public final class StatusPoller {
    /**
     * The interval between timer polls: ten minutes.
     */
    public static final long PERIOD_MS = 10 * 60_000L;
    /**
     * The minimum gap between two polls, except for a refresh after a link.
     */
    public static final long MIN_GAP_MS = 30_000L;

    /**
     * What prompted a poll. Only {@link #AFTER_LINK} is treated differently:
     * it skips the minimum gap and is queued behind a poll in flight.
     */
    public enum Reason { START, AFTER_LINK, SCREEN_OPEN, TIMER }

    /**
     * Each poll ends in one of these two calls, made outside the lock, unless reading tokens or
     * fetching throws something other than a LinkException.
     */
    public interface Listener {
        void onStatus(DeviceAccountsStatus status);

        /**
         * A poll failed, including one refused by the rate limiter.
         */
        void onFailure(LinkException e);
    }

    private final DeviceAccountsClient client;
    private final TokenSource tokens;
    private final LinkScheduler scheduler;
    private final Listener listener;
    private final Object lock = new Object();

    private boolean started;
    private LinkScheduler.Handle timer;
    /** True from a poll's submission until it has finished. */
    private boolean inFlight;
    /** Set from a rate-limit answer's retry delay; refreshes before it are declined. */
    private long blockedUntilMs;
    /**
     * The last submission, or {@link Long#MIN_VALUE} for none, so a fresh
     * poller lets its first ask through.
     */
    private long lastAttemptMs = Long.MIN_VALUE;

    /** A refresh after a link arrived during a poll: run again when it ends. */
    private boolean rerunAfterLink;
    private DeviceAccountsStatus latest;
    /** Bumped on every successful answer. */
    private long version;

    public StatusPoller(DeviceAccountsClient client, TokenSource tokens,
                        LinkScheduler scheduler, Listener listener) {
        this.client = client;
        this.tokens = tokens;
        this.scheduler = scheduler;
        this.listener = listener;
    }

    /**
     * Static entry points for code that holds only the poller, such as StatusPollerTask.
     */
    public static void fireTimer(StatusPoller poller) {
        poller.timerFired();
    }

    public static void runPoll(StatusPoller poller) {
        poller.run();
    }

    /**
     * Starts polling, with the fleet asked for at once, then every
     * {@link #PERIOD_MS}. Does nothing when already started.
     */
    public void start() {
        synchronized (lock) {
            if (started) {
                return;
            }
            started = true;
            scheduleTimer();
        }
        // This runs outside the lock. START obeys the minimum gap, so a restart within MIN_GAP_MS
        // of the last submission first polls at the next timer tick.
        refresh(Reason.START);
    }

    /** Ends polling. A poll in flight finishes and reports. */
    public void stop() {
        synchronized (lock) {
            started = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public DeviceAccountsStatus latest() {
        synchronized (lock) {
            return latest;
        }
    }

    public long version() {
        synchronized (lock) {
            return version;
        }
    }

    /**
     * Asks the fleet be polled now.
     *
     * <p>While a poll is in flight, a refresh after a link is remembered and
     * run when it ends; any other is declined. A refresh during a rate-limit
     * block is declined. Apart from a refresh after a link, one within
     * {@link #MIN_GAP_MS} of the last submission is declined too.
     *
     * @return whether a poll is now scheduled or already waiting its turn
     */
    public boolean refresh(Reason reason) {
        long now = scheduler.nowMs();
        boolean afterLink = reason == Reason.AFTER_LINK;
        synchronized (lock) {
            if (inFlight) {
                if (afterLink) {
                    rerunAfterLink = true;
                    return true;
                }
                return false;
            }
            // blockedUntilMs starts at 0, so it blocks nothing until a rate limit sets it. It
            // declines AFTER_LINK too.
            if (now < blockedUntilMs) {
                return false;
            }
            // The MIN_VALUE test must come first, because now - Long.MIN_VALUE overflows to a
            // negative gap. Example: last 100_000, now 120_000 gives a gap of 20_000, below
            // 30_000, so declined.
            if (!afterLink && lastAttemptMs != Long.MIN_VALUE
                    && now - lastAttemptMs < MIN_GAP_MS) {
                return false;
            }
            // Claimed under the same lock as the checks, so two callers can never both submit.
            inFlight = true;
            lastAttemptMs = now;
        }
        scheduler.schedule(0, this::run);
        return true;
    }

    /** Re-arms the timer while started, then asks for a timer poll. */
    private void timerFired() {
        synchronized (lock) {
            if (!started) {
                return;
            }
            // Re-armed before the poll, so ticks are PERIOD_MS apart whatever a poll takes. A
            // declined tick still re-arms.
            scheduleTimer();
        }
        refresh(Reason.TIMER);
    }

    /**
     * Callers hold the lock.
     */
    private void scheduleTimer() {
        timer = scheduler.schedule(PERIOD_MS, this::timerFired);
    }

    private void run() {
        try {
            try {
                DeviceAccountsStatus status = client.fetch(tokens.tokens());
                synchronized (lock) {
                    latest = status;
                    version++;
                }
                listener.onStatus(status);
            } catch (LinkException e) {
                // A rate limit with a retry delay blocks refreshes until it passes.
                if (e.kind() == LinkException.Kind.RATE_LIMITED && e.retryAfterMs() > 0) {
                    synchronized (lock) {
                        // Example: a retry of 90_000 at now 1_000_000 blocks refreshes until
                        // 1_090_000.
                        blockedUntilMs = scheduler.nowMs() + e.retryAfterMs();
                    }
                }
                listener.onFailure(e);
            }
        } catch (Throwable t) {
            // An unexpected failure also drops a pending rerun.
            synchronized (lock) {
                inFlight = false;
                rerunAfterLink = false;
            }
            // Rethrown after the flags are cleared, so the poller is not left stuck in flight.
            // ThreadLinkScheduler logs runtime exceptions.
            throw t;
        }
        boolean rerun;
        // Cleared in one locked step, so a link refresh arriving after this point goes through
        // refresh's normal path instead of being lost.
        synchronized (lock) {
            inFlight = false;
            rerun = rerunAfterLink;
            rerunAfterLink = false;
        }
        if (rerun) {
            // The rerun passes refresh's checks again, so a rate-limit block can still decline it.
            // The result is ignored.
            refresh(Reason.AFTER_LINK);
        }
    }
}

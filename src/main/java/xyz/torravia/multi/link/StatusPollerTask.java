package xyz.torravia.multi.link;

/**
 * Runs a {@link StatusPoller} poll ({@code kind} 0) or timer tick (any other).
 */
public final class StatusPollerTask implements Runnable {
    public final int kind;
    public final StatusPoller poller;

    /**
     * Codes: 0 runs a poll, and any other value fires the timer.
     */
    public StatusPollerTask(StatusPoller poller, int kind) {
        this.kind = kind;
        this.poller = poller;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                StatusPoller.runPoll(poller);
                return;
            default:
                StatusPoller.fireTimer(poller);
                return;
        }
    }
}

/*
 * Wraps one step of a DeviceLinkClient.Session as a Runnable, holding only the session and the
 * action code.
 */
package xyz.torravia.multi.link;

/** Runs one step of a {@link DeviceLinkClient.Session}, chosen by {@code action}. */
public final class SessionAction implements Runnable {
    public final int action;
    public final DeviceLinkClient.Session session;

    public SessionAction(DeviceLinkClient.Session session, int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void run() {
        // 0 creates, 1 sends the ack, and any other value polls.
        switch (action) {
            case 0:
                session.create();
                return;
            case 1:
                session.sendAck();
                return;
            default:
                session.poll();
                return;
        }
    }
}

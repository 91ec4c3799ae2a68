package xyz.torravia.multi.ui;

/**
 * Runnable bound to a flow and a callback. The {@code action} discriminant
 * picks which {@link SessionRail} handler is invoked: {@link #ACTION_SWITCH}
 * runs the switch handler, any other value runs the close handler.
 */
public final class RailActionRunnable implements Runnable {

    static final int ACTION_SWITCH = 0;

    public final ManagerFlow flow;
    public final Runnable callback;
    public final int action;

    public RailActionRunnable(ManagerFlow flow, Runnable callback, int action) {
        this.flow = flow;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public final void run() {
        // Only 0 runs the switch handler. Every other value, negatives included, closes, and
        // action is fixed at construction.
        switch (action) {
            case ACTION_SWITCH:
                SessionRail.onSwitchAction(flow, callback);
                return;
            default:
                SessionRail.onCloseAction(flow, callback);
                return;
        }
    }
}

/*
 * Deferred callback that dispatches on an integer code: code 0 forwards a back press to the
 * session manager, and any other code ends the process through the launcher.
 */
package xyz.torravia.android;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    public ActionRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ((AndroidSessionManager) this.target).handleBackKeyForActiveSession();
                return;
            default:
                AndroidLauncher.exitProcess((AndroidLauncher) this.target);
                return;
        }
    }
}

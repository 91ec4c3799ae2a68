/*
 * Render-thread task that carries an int value and an action code: code 0 applies the value as a
 * keyboard height in pixels, and any other code treats it as the slot whose session ended.
 */
package xyz.torravia.android;

public final class SlotRunnable implements Runnable {
    public final int action;
    public final AndroidSessionManager manager;
    public final int value;

    public SlotRunnable(AndroidSessionManager manager, int value, int action) {
        this.action = action;
        this.manager = manager;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                AndroidSessionManager.applyKeyboardHeight(this.manager, this.value);
                return;
            default:
                AndroidSessionManager.notifySessionEnded(this.manager, this.value);
                return;
        }
    }
}

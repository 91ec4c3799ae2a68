/*
 * Back-gesture callback, registered on API 33 and later, that routes each back invocation into the
 * launcher's back-key path.
 */
package xyz.torravia.android;

import android.window.OnBackInvokedCallback;

public final class BackInvokedForwarder implements OnBackInvokedCallback {
    public final AndroidLauncher launcher;

    public BackInvokedForwarder(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    public final void onBackInvoked() {
        AndroidLauncher.triggerBackKey(this.launcher);
    }
}

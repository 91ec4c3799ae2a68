/*
 * Holds a call target, two arguments and a kind number; run() casts them and forwards to one
 * static method chosen by kind. Kinds 0 to 2 bind a key and owner on a device link client, 3 runs
 * a login plan with a list, 4 opens slots and then runs a callback, and any other kind applies a
 * confirmation to a link session. Types are checked only when run() is called, so a mismatched
 * argument throws ClassCastException then rather than at construction.
 */
package xyz.torravia.ui.first.link;

import java.util.List;

import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.kernel.LoginPlan;
import xyz.torravia.multi.link.DeviceLinkClient;

// Runs one of several deferred calls, selected by kind, on the target with the two captured arguments.
public final class LinkRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public LinkRunnable(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceLinkClient.bindKeyAndOwner((DeviceLinkClient) this.target, (String) this.first, (String) this.second);
                return;
            case 1:
                DeviceLinkClient.bindKeyAndOwner((DeviceLinkClient) this.target, (String) this.first, (String) this.second);
                return;
            case 2:
                DeviceLinkClient.bindKeyAndOwner((DeviceLinkClient) this.target, (String) this.first, (String) this.second);
                return;
            case 3:
                FleetControlPlane.runLoginPlan((FleetControlPlane) this.target, (LoginPlan) this.first, (List) this.second);
                return;
            case 4:
                FleetControlPlane.openSlotsThen((FleetControlPlane) this.target, (int[]) this.first, (Runnable) this.second);
                return;
            default:
                DeviceLinkClient.Session.applyConfirmation((DeviceLinkClient.Session) this.target,
                        (String) this.first, (String) this.second);
                return;
        }
    }
}

/*
 * One adapter object serves three link interfaces, but the owner must match the method called.
 * acknowledge treats the owner as a DeviceLinkClient.Session and forwards the ids to its ack.
 * Reconnect requests and tokens treat the owner as a FleetControlPlane, and mode matters only for
 * reconnect requests.
 */
package xyz.torravia.multi.fleet;

import java.util.List;

import xyz.torravia.multi.kernel.LoginPlan;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.TokenSource;

/**
 * Adapts the control plane and a link session to the link interfaces;
 * {@code mode} picks which control-plane handler serves reconnect requests.
 */
public final class FleetLinkAdapter implements ReconnectRequests, TokenSource, LoginPlan.BatchAcknowledgement {
    public final int mode;
    public final Object owner;

    public FleetLinkAdapter(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void acknowledge(int[] ids) {
        ((DeviceLinkClient.Session) owner).ack(ids);
    }

    @Override
    public void onReconnectRequested(int slot) {
        // Mode 0 routes the slot to the reconnect handler; any other value routes the same slot to
        // the relogin handler.
        switch (mode) {
            case 0:
                FleetControlPlane.handleReconnectRequest((FleetControlPlane) owner, slot);
                break;
            default:
                FleetControlPlane.handleReloginRequest((FleetControlPlane) owner, slot);
                break;
        }
    }

    @Override
    public List tokens() {
        return FleetControlPlane.collectTokens((FleetControlPlane) owner);
    }
}

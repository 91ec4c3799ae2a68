/*
 * Abstract set of reads and commands over control-plane state, visible only inside the presenter
 * package. Queries return snapshots or lookups, and the void methods request account, login or
 * config changes. LinkControlPlaneState implements it over a FleetControlPlane.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSnapshot;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkException;

/** Observable control-plane state needed by fleet link/account presentation. */
abstract class LinkScreensData {

    public LinkScreensData() {
    }

    public abstract String accountOfPlayer(int playerId);

    public abstract DeviceAccountsStatus accounts();

    public abstract void accountsOpened();

    public abstract boolean belongsToDeviceOwner(
            DeviceAccountsStatus snapshot, DeviceAccountStatus account);

    public abstract ConfigSnapshot config();

    public abstract ConfigConflict conflict();

    public abstract String deviceOwnerEmail();

    public abstract FleetStatus fleetStatus();

    public abstract void forgetAccount(String accountId);

    public abstract boolean linkAvailable();

    public abstract void loginAccounts(int[] slots);

    public abstract void loginPersistedAccounts(String[] accountIds);

    /**
     * In LinkControlPlaneState, an account whose slot is 0 reports OFFLINE.
     */
    public abstract LoginState loginState(String accountId);

    public abstract void logoutAccount(String accountId);

    public abstract int playerIdOf(String accountId);

    public abstract void resolveConflict(boolean keepLocal);

    /**
     * LinkControlPlaneState treats 0 as "the account holds no slot".
     */
    public abstract int slotOfAccount(String accountId);

    /**
     * Declares LinkException, so callers must handle a link start that fails.
     */
    public abstract DeviceLinkClient.Session startLink(String code,
                                                       DeviceLinkClient.Listener listener)
            throws LinkException;

    public abstract void stopAccount(String accountId);

    public abstract TopologySnapshot topology();

    /**
     * A changed value means other readings may have changed. In LinkControlPlaneState it is a hash
     * fold, so equal values do not prove nothing changed.
     */
    public abstract long version();

    public abstract String webBase();
}

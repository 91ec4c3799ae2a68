/*
 * Adapts a FleetControlPlane to the LinkScreensData contract that the fleet link and account
 * presenters read from. Nearly every method forwards straight to the control plane. The
 * link-service reads in accounts() and config() turn a LinkException into null, so their callers
 * must accept null. A slot number of 0 counts as "no session" in loginState and stopAccount.
 * version() folds many counters and fields into one long, so two readings can be compared cheaply.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSnapshot;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.WebUserStatus;

/** Live control-plane state adapter for the fleet link/account screens. */
final class LinkControlPlaneState extends LinkScreensData {

    /**
     * The one source of state, set once by the constructor and never null afterwards.
     */
    private final FleetControlPlane control;

    /**
     * Fails fast with IllegalArgumentException on a null control plane, so later methods need no
     * null checks.
     */
    public LinkControlPlaneState(FleetControlPlane control) {
        if (control == null) {
            throw new IllegalArgumentException("control is required");
        }
        this.control = control;
    }

    @Override
    public String accountOfPlayer(int playerId) {
        return control.accountOfPlayer(playerId);
    }

    @Override
    public DeviceAccountsStatus accounts() {
        // Null whenever reaching the link services or reading the poll result throws
        // LinkException.
        try {
            return control.linkServices().statusPoller().latest();
        } catch (LinkException ignored) {
            return null;
        }
    }

    @Override
    public void accountsOpened() {
        control.accountsOpened();
    }

    @Override
    public boolean belongsToDeviceOwner(DeviceAccountsStatus snapshot, DeviceAccountStatus account) {
        return control.belongsToDeviceOwner(snapshot, account);
    }

    @Override
    public ConfigSnapshot config() {
        // Same null-on-LinkException rule as accounts(), here for the current synced config.
        try {
            return control.linkServices().configSync().current();
        } catch (LinkException ignored) {
            return null;
        }
    }

    @Override
    public ConfigConflict conflict() {
        return control.configConflict();
    }

    @Override
    public String deviceOwnerEmail() {
        return control.deviceOwnerEmail();
    }

    @Override
    public FleetStatus fleetStatus() {
        return control.fleetStatus();
    }

    @Override
    public void forgetAccount(String accountId) {
        control.forgetAccount(accountId);
    }

    @Override
    public boolean linkAvailable() {
        return control.linkStatus().available();
    }

    @Override
    public void loginAccounts(int[] slots) {
        // An empty slot array skips the control-plane call entirely.
        if (slots.length > 0) {
            control.loginSavedAccounts(slots);
        }
    }

    @Override
    public void loginPersistedAccounts(String[] accountIds) {
        control.loginPersistedAccounts(accountIds);
    }

    @Override
    public LoginState loginState(String accountId) {
        // Slot 0 means the account has no session slot, so no telemetry is looked up and the
        // result is OFFLINE. A slot whose snapshot is null is also OFFLINE.
        int slot = slotOfAccount(accountId);
        SessionTelemetrySnapshot telemetry = slot == 0 ? null : telemetry(slot);
        return telemetry == null ? LoginState.OFFLINE : telemetry.loginState();
    }

    @Override
    public void logoutAccount(String accountId) {
        control.logoutAccount(accountId);
    }

    @Override
    public int playerIdOf(String accountId) {
        return control.playerIdOf(accountId);
    }

    /**
     * Not part of LinkScreensData; it takes a fresh topology snapshot on each call.
     */
    public FleetPool poolOfAccount(String accountId) {
        return topology().poolOfAccount(accountId);
    }

    @Override
    public void resolveConflict(boolean keepLocal) {
        control.resolveConfigConflict(keepLocal);
    }

    @Override
    public int slotOfAccount(String accountId) {
        return control.slotOfAccount(accountId);
    }

    @Override
    public DeviceLinkClient.Session startLink(String code, DeviceLinkClient.Listener listener)
            throws LinkException {
        return control.startLink(code, listener);
    }

    @Override
    public void stopAccount(String accountId) {
        // Only an account holding a nonzero slot has a login to close; for slot 0 this does
        // nothing.
        int slot = slotOfAccount(accountId);
        if (slot != 0) {
            control.closeLogin(slot);
        }
    }

    public SessionTelemetrySnapshot telemetry(int slot) {
        return control.model().snapshot(slot);
    }

    @Override
    public TopologySnapshot topology() {
        return control.topology().snapshot();
    }

    @Override
    public long version() {
        // Each step computes value*31 + next, wrapping silently on overflow. Example: model
        // version 2, topology version 3 and link identity version 5 give 2*31+3 = 65, then 65*31+5
        // = 2020. Different states can collide, so equal results do not prove equal state.
        long value = control.model().version();
        value = value * 31L + control.topology().version();
        value = value * 31L + control.linkIdentityVersion();
        // Fleet fields, including each pack's slot count and expiry, are folded in only when a
        // fleet status exists.
        FleetStatus fleet = control.fleetStatus();
        if (fleet != null) {
            value = value * 31L + fleet.accountCount();
            value = value * 31L + fleet.accountLimit();
            value = value * 31L + fleet.slotsUsed();
            value = value * 31L + fleet.slotsTotal();
            value = value * 31L + fleet.unassignedAccounts();
            value = value * 31L + fleet.devices();
            value = value * 31L + (fleet.emailMasked() == null ? 0L : fleet.emailMasked().hashCode());
            for (WebUserStatus.Pack pack : fleet.packs()) {
                value = value * 31L + pack.slotCount();
                value = value * 31L + pack.expiresAtMs();
            }
        }
        value = value * 31L + (control.deviceOwnerEmail() == null ? 0L : control.deviceOwnerEmail().hashCode());
        // If the link services throw LinkException partway, the result is the partial fold times
        // 31, and the remaining link fields are skipped.
        try {
            FleetControlPlane.LinkServices services = control.linkServices();
            value = value * 31L + services.statusPoller().version();
            DeviceAccountsStatus snapshot = services.statusPoller().latest();
            if (snapshot != null) {
                value = value * 31L + snapshot.syncedAtMs();
            }
            ConfigSnapshot config = services.configSync().current();
            value = value * 31L + config.revision();
            value = value * 31L + (config.pending() ? 1L : 0L);
            value = value * 31L + (config.offline() ? 1L : 0L);
            value = value * 31L + (config.conflicted() ? 1L : 0L);
        } catch (LinkException ignored) {
            return value * 31L;
        }
        return value;
    }

    @Override
    public String webBase() {
        return control.fleetWebBase();
    }
}

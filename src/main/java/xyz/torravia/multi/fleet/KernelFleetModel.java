/*
 * Keeps the listener-fed parts of the fleet view: slot identities and config states keyed by slot,
 * and active alerts keyed by id. Telemetry and open-slot queries go straight to the kernel. Every
 * listener callback increments version, including acks and inventory, which store nothing, and
 * touch does the same for changes the listener misses. A reader can therefore compare versions to
 * see whether anything changed. The two slot maps are concurrent maps. The alert map is an
 * insertion-ordered map guarded by its own monitor.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;

/**
 * The fleet state as the kernel's listener hears it: who is in each slot, each slot's config,
 * the active alerts. Telemetry and open slots are read from the kernel itself. Every event the
 * kernel delivers bumps {@link #version()}.
 */
public final class KernelFleetModel implements FleetModel, FleetSlots, ControlListener {

    /**
     * Source of capacity, open-slot state and telemetry; nothing read from it is cached here.
     */
    private final SessionHostKernel kernel;
    private final Map<Integer, SlotIdentity> identities = new ConcurrentHashMap<>();
    private final Map<Integer, AutoConfigState> configs = new ConcurrentHashMap<>();
    /** Active alerts by id, in the order they were raised. */
    private final Map<String, AlertEvent> alerts = new LinkedHashMap<>();
    /**
     * Only ever incremented, so a version a reader has seen is never repeated.
     */
    private final AtomicLong version = new AtomicLong();

    public KernelFleetModel(SessionHostKernel kernel) {
        this.kernel = kernel;
    }

    /** Marks a change the listener does not hear, such as fresh telemetry. */
    public void touch() {
        version.incrementAndGet();
    }

    @Override
    public long version() {
        return version.get();
    }

    @Override
    public int[] openSlots() {
        // Sized for the worst case and trimmed to the count found: capacity 4 with slots 2 and 4
        // open gives [2, 4]. Slots are numbered from 1.
        int[] open = new int[kernel.capacity()];
        int n = 0;
        for (int slot = 1; slot <= kernel.capacity(); slot++) {
            if (kernel.isOpen(slot)) open[n++] = slot;
        }
        return java.util.Arrays.copyOf(open, n);
    }

    @Override
    public AutoConfigState configState(int slot) {
        return configs.get(slot);
    }

    @Override
    public SessionTelemetrySnapshot snapshot(int slot) {
        return kernel.snapshot(slot);
    }

    @Override
    public List<AlertEvent> activeAlerts() {
        synchronized (alerts) {
            // A copy taken under the lock lets callers iterate while the listener keeps changing
            // alerts.
            return new ArrayList<>(alerts.values());
        }
    }

    @Override
    public String accountOf(int slot) {
        SlotIdentity identity = identities.get(slot);
        return identity == null ? null : identity.accountId();
    }

    @Override
    public String characterKeyOf(int slot) {
        SlotIdentity identity = identities.get(slot);
        return identity == null ? null : identity.characterKey();
    }

    /** 0 when the account holds no slot. */
    @Override
    public int slotOf(String accountId) {
        // A linear scan of the identities; the first one whose account matches wins.
        for (SlotIdentity identity : identities.values()) {
            if (identity.accountId().equals(accountId)) return identity.slot();
        }
        return 0;
    }

    @Override
    public void onSlotIdentity(SlotIdentity identity) {
        // A new identity for a slot replaces the previous one.
        identities.put(identity.slot(), identity);
        version.incrementAndGet();
    }

    @Override
    public void onConfigState(AutoConfigState state) {
        configs.put(state.slot(), state);
        version.incrementAndGet();
    }

    @Override
    public void onAlert(AlertEvent alert) {
        synchronized (alerts) {
            // Re-raising an alert id already present replaces the alert but keeps its original
            // position, since the map's order is set at first insertion.
            if (alert.active()) alerts.put(alert.alertId(), alert);
            else alerts.remove(alert.alertId());
        }
        version.incrementAndGet();
    }

    @Override
    public void onAck(CommandAck ack) {
        version.incrementAndGet();
    }

    @Override
    public void onInventory(InventorySnapshot snapshot) {
        version.incrementAndGet();
    }

    @Override
    public void onSlotCleared(int slot) {
        identities.remove(slot);
        configs.remove(slot);
        synchronized (alerts) {
            // Every alert of the cleared slot is removed, active or not, together with its
            // identity and config.
            alerts.values().removeIf(alert -> alert.slot() == slot);
        }
        version.incrementAndGet();
    }
}

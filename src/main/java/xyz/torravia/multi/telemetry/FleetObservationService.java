/*
 * Offers consumers read-only access to the fleet: a snapshot of one slot, event search with a
 * FleetTraceQuery.Filter, active alerts, confirmation rules, command specs, and a push
 * subscription for events.
 */
package xyz.torravia.multi.telemetry;

import java.util.List;
import java.util.function.Consumer;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.ControlCapabilities;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/** Quan sát read-only + subscribe push. */
public interface FleetObservationService {
    /** Snapshot runtime live slot. */
    SessionTelemetrySnapshot snapshotOfSlot(int slot);
    /**
     * Filter fields left unset place no constraint, as in FleetTraceQuery.Filter.matches.
     */
    List<FleetEvent> queryEvents(FleetTraceQuery.Filter filter);
    List<AlertEvent> activeAlerts();
    boolean requiresAgentConfirmation(AutoCommandType type);
    boolean requiresAgentConfirmationForPatch();
    List<ControlCapabilities.CommandSpec> commandSpecs();
    /** Bỏ đăng ký = {@code close()}. */
    AutoCloseable subscribeEvents(Consumer<FleetEvent> listener);
}

package xyz.torravia.multi.control;

import java.util.List;

/** Read-only view of fleet state. */
public interface FleetModel {
    /** Current model version counter. */
    long version();

    /** Currently open slots. */
    int[] openSlots();

    /** Current AutoConfig state for the slot. */
    AutoConfigState configState(int slot);

    /** Per-slot runtime telemetry. */
    SessionTelemetrySnapshot snapshot(int slot);

    /** Currently active alerts. */
    List<AlertEvent> activeAlerts();
}

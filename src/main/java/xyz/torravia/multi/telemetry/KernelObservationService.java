/*
 * Serves read-only views of the fleet and takes in the fleet's events. Slot snapshots come
 * straight from the kernel, alerts from the fleet model, and event queries from a trace query over
 * the same log that record writes to. record logs each event, then hands it to every subscriber in
 * turn on the caller's thread. The confirmation answers come from CommandPolicy alone, not from
 * kernel or model state.
 */
package xyz.torravia.multi.telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.CommandPolicy;
import xyz.torravia.multi.control.ControlCapabilities;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetEventSink;

/**
 * Observation over the kernel, the fleet model's alerts and the event log. It is also where the
 * fleet records its events: each one goes to the log and to every subscriber.
 */
public final class KernelObservationService implements FleetObservationService, FleetEventSink {
    private final SessionHostKernel kernel;
    private final FleetModel model;
    private final FleetEventLog log;
    private final FleetTraceQuery trace;
    /**
     * Copy-on-write, so record can iterate while listeners subscribe or unsubscribe on other
     * threads; each change copies the list.
     */
    private final List<Consumer<FleetEvent>> subscribers = new CopyOnWriteArrayList<>();

    public KernelObservationService(SessionHostKernel kernel, FleetModel model, FleetEventLog log) {
        this.kernel = kernel;
        this.model = model;
        this.log = log;
        this.trace = new FleetTraceQuery(log);
    }

    @Override
    public void record(FleetEvent event) {
        // Logged before any subscriber runs, so if a subscriber throws, the event is still logged,
        // later subscribers miss it and the exception reaches the caller.
        log.record(event);
        for (Consumer<FleetEvent> subscriber : subscribers) {
            subscriber.accept(event);
        }
    }

    @Override
    public SessionTelemetrySnapshot snapshotOfSlot(int slot) {
        return kernel.snapshot(slot);
    }

    @Override
    public List<FleetEvent> queryEvents(FleetTraceQuery.Filter filter) {
        return trace.query(filter);
    }

    @Override
    public List<AlertEvent> activeAlerts() {
        return model.activeAlerts();
    }

    @Override
    public boolean requiresAgentConfirmation(AutoCommandType type) {
        // Only membership in the set decides; no origin is checked here.
        return CommandPolicy.CONFIRM_WHEN_AGENT.contains(type);
    }

    @Override
    public boolean requiresAgentConfirmationForPatch() {
        // CommandPolicy judges a patch by its origin alone, so an empty agent patch answers for all.
        return CommandPolicy.needsConfirmation(new AutoConfigPatch("agent-patch", 0, 0, null, CommandOrigin.AGENT, null));
    }

    @Override
    public List<ControlCapabilities.CommandSpec> commandSpecs() {
        return ControlCapabilities.commands();
    }

    @Override
    public AutoCloseable subscribeEvents(Consumer<FleetEvent> listener) {
        // Adding the same listener twice delivers each event twice, and closing one handle removes
        // just one of those registrations.
        subscribers.add(listener);
        return () -> subscribers.remove(listener);
    }
}

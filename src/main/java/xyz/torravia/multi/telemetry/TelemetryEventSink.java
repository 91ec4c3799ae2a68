/*
 * Declares the events a telemetry sink receives. close() is a no-op by default, and NONE is a
 * shared sink that discards every event.
 */
package xyz.torravia.multi.telemetry;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * Diagnostic event sink.
 */
public interface TelemetryEventSink {

    void alert(AlertEvent event);

    void commandApplied(int slot, String kind, String type, CommandOrigin origin,
            String commandId, long revision);

    default void close() {
    }

    void sessionTelemetry(SessionTelemetrySnapshot snapshot);

    void stageFrame(int heroSlot, int occupiedSlots, int cadenceLevel,
            long averageFrameMicros, long newFrames);

    /**
     * Lets callers with telemetry switched off invoke every method without null checks; its
     * close() is the inherited no-op.
     */
    TelemetryEventSink NONE = new TelemetryEventSink() {
        @Override
        public void alert(AlertEvent event) {
        }


        @Override
        public void commandApplied(int slot, String kind, String type,
                CommandOrigin origin, String commandId, long revision) {
        }


        @Override
        public void sessionTelemetry(SessionTelemetrySnapshot snapshot) {
        }


        @Override
        public void stageFrame(int heroSlot, int occupiedSlots, int cadenceLevel,
                long averageFrameMicros, long newFrames) {
        }


    };
}

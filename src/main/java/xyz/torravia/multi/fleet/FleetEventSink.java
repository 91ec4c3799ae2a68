package xyz.torravia.multi.fleet;

import xyz.torravia.multi.control.FleetEvent;

/**
 * Where the fleet records what it did.
 */
public interface FleetEventSink {

    /**
     * FleetEventLog ignores a null event rather than throwing.
     */
    void record(FleetEvent event);
}

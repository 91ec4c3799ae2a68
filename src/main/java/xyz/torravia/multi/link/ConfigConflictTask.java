/*
 * Wraps one call to a FleetConfigSync conflict step as a Runnable. The constructor captures the
 * sync, a timestamp, the config, the server response and the conflict, and run passes all five
 * unchanged to the static step that kind selects.
 */
package xyz.torravia.multi.link;

/**
 * Runs one of {@link FleetConfigSync}'s conflict steps, chosen by {@code kind}.
 */
public final class ConfigConflictTask implements Runnable {
    public final int kind;
    public final FleetConfigSync sync;
    public final long timeMs;
    public final RemoteConfig config;
    public final LinkHttp.Response response;
    public final ConfigConflict conflict;

    public ConfigConflictTask(FleetConfigSync sync, long timeMs, RemoteConfig config, LinkHttp.Response response, ConfigConflict conflict, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.timeMs = timeMs;
        this.config = config;
        this.response = response;
        this.conflict = conflict;
    }

    @Override
    public final void run() {
        // Only 0 and 1 are matched; every other kind, negative ones included, runs notifyConflict.
        switch (kind) {
            case 0:
                FleetConfigSync.applyConflict(sync, timeMs, config, response, conflict);
                return;
            case 1:
                FleetConfigSync.handleConflict(sync, timeMs, config, response, conflict);
                return;
            default:
                FleetConfigSync.notifyConflict(sync, timeMs, config, response, conflict);
                return;
        }
    }
}

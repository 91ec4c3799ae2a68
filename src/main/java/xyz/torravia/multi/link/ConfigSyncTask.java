/*
 * Wraps one call to a FleetConfigSync config step as a Runnable, capturing the sync, config and
 * server response and passing them unchanged to the step that kind selects.
 */
package xyz.torravia.multi.link;

/**
 * Runs one of {@link FleetConfigSync}'s config steps, chosen by {@code kind}.
 */
public final class ConfigSyncTask implements Runnable {
    public final int kind;
    public final FleetConfigSync sync;
    public final RemoteConfig config;
    public final LinkHttp.Response response;

    public ConfigSyncTask(FleetConfigSync sync, RemoteConfig config, LinkHttp.Response response, int kind) {
        this.kind = kind;
        this.sync = sync;
        this.config = config;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only 0 applies the config; any other kind notifies.
        switch (kind) {
            case 0:
                FleetConfigSync.applyConfig(sync, config, response);
                return;
            default:
                FleetConfigSync.notifyConfig(sync, config, response);
                return;
        }
    }
}

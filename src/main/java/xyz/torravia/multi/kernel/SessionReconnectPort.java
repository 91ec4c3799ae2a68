package xyz.torravia.multi.kernel;

/** A session's reconnect seam; the kernel that drives reconnects gives it its members. */
public interface SessionReconnectPort {

    /**
     * Arms the session's own reconnect: once in the game, a dropped connection makes the session
     * (while its auto-reconnect setting is on) ask {@code port} to log {@code accountIndex} in
     * again, and report the reconnect as expected. A null port disarms it.
     */
    void armReconnect(StaggeredLoginCoordinator.ReconnectPort port, int accountIndex);
}

package xyz.torravia.multi.kernel;

/** A session's reconnect seam; the kernel that drives reconnects gives it its members. */
public interface SessionReconnectPort {
}

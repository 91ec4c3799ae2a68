package xyz.torravia.multi.fleet;

/**
 * Receives requests to reconnect the session in a slot.
 */
public interface ReconnectRequests {

    void onReconnectRequested(int slot);
}

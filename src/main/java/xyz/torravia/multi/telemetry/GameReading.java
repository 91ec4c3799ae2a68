package xyz.torravia.multi.telemetry;

/** One reading of a session's connection state, filled by the session for LoginStateTracker. */
public final class GameReading {
    public boolean connected;
    public boolean loggedIn;
    public boolean selectingCharacter;
    public boolean logoutRequested;
    public boolean reconnectExpected;
}

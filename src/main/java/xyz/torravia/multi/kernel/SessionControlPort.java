package xyz.torravia.multi.kernel;

import java.util.Map;

import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.telemetry.GameReading;

/**
 * The data read paths and config/inventory mutation: command execution, config round-trips,
 * inventory queries, telemetry reads, and raw post.
 */
public interface SessionControlPort {

    /**
     * Runs one command of the given type with string parameters and returns a string result.
     */
    String execute(AutoCommandType type, Map<String, String> params);

    Map<String, Object> readConfig();

    /**
     * Applies a partial config given as a map and returns a string result.
     */
    String applyPatch(Map<String, Object> patch);

    /** Live inventory read bounded by the given freshness and timeout. */
    InventorySnapshot readInventory(int maxAgeMillis, long timeoutMillis);

    /** Copies the current telemetry into {@code destination}. */
    boolean readTelemetry(GameReading destination);

    /** Ask this session to end the game. */
    void requestLogout();

    /** Schedules a run on the session's game thread. */
    void post(Runnable task);

    /** Account this session is logged in as. */
    String accountId();

    /** Character name for the session-window title. */
    String characterKey();

    /** Binds the hook run on each game tick. */
    void setTickHook(Runnable hook);

    /** Fingerprint of the current config. */
    int configFingerprint();
}

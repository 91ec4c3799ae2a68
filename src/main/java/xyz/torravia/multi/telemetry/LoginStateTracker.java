/*
 * Derives a session's login state from periodic readings. Call update(nowMs, reading) in time
 * order, and state() returns the last result. After a drop from in-game, it counts how many
 * reconnect attempts should have fallen due since the drop. It reports OFFLINE once all of them
 * have.
 */
package xyz.torravia.multi.telemetry;

import xyz.torravia.multi.control.LoginState;

/**
 * Pure transport-state model that turns repeated failed login attempts into an
 * observable terminal offline state without classifying server error text.
 */
public final class LoginStateTracker {

    public static final int MAX_ATTEMPTS = 4;

    public static final long CLIENT_FIRST_DELAY_MS = 20_000L;

    public static final long CLIENT_LATER_DELAY_MS = 30_000L;

    private final long firstDelayMs;

    private final long laterDelayMs;

    /**
     * Stays OFFLINE until the first update.
     */
    private LoginState state = LoginState.OFFLINE;

    public LoginStateTracker(long firstDelayMs, long laterDelayMs) {
        this.firstDelayMs = firstDelayMs;
        this.laterDelayMs = laterDelayMs;
    }

    /**
     * Time of the first disconnected reading after being in game; 0 means no drop is pending.
     */
    private long droppedAtMs;

    private boolean everInGame;

    private int failedReconnects;

    public int failedReconnects() {
        return failedReconnects;
    }

    /**
     * Attempt due times add up. With delays of 20000 and 30000 they fall at 20000, 50000, 80000
     * and 110000 ms. So 60000 ms elapsed gives 2 failures, and 110000 or more gives 4.
     */
    private int failuresAfter(long elapsedMs) {
        int failures = 0;
        long nextDueMs = 0L;

        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            nextDueMs += attempt == 1 ? firstDelayMs : laterDelayMs;
            if (elapsedMs < nextDueMs) {
                break;
            }

            failures++;
        }

        return failures;
    }

    private static LoginState idleState(GameReading reading) {
        return reading.selectingCharacter
                ? LoginState.SELECTING : LoginState.CONNECTING;
    }

    private void reset() {
        everInGame = false;
        droppedAtMs = 0L;
        failedReconnects = 0;
    }

    public LoginState state() {
        return state;
    }

    public LoginState update(long nowMs, GameReading reading) {
        if (reading.loggedIn && reading.connected) {
            everInGame = true;
            droppedAtMs = 0L;
            failedReconnects = 0;
            state = LoginState.IN_GAME;
        } else if (reading.logoutRequested) {
            reset();
            state = reading.connected ? idleState(reading) : LoginState.OFFLINE;
        } else if (reading.connected) {
            // A connected but not logged-in reading counts as RECONNECTING only while a drop is
            // pending. droppedAtMs is cleared only by an in-game reading or a logout.
            state = droppedAtMs != 0L
                    ? LoginState.RECONNECTING : idleState(reading);
        } else if (everInGame) {
            if (droppedAtMs == 0L) {
                droppedAtMs = nowMs;
            }

            if (reading.reconnectExpected) {
                // Once all MAX_ATTEMPTS have fallen due without success, the session is OFFLINE.
                failedReconnects = failuresAfter(nowMs - droppedAtMs);
                state = failedReconnects < MAX_ATTEMPTS ? LoginState.RECONNECTING : LoginState.OFFLINE;
            } else {
                // When no reconnect is expected, the session counts as exhausted at once, without
                // waiting for due times.
                failedReconnects = MAX_ATTEMPTS;
                state = LoginState.OFFLINE;
            }
        } else {
            state = LoginState.OFFLINE;
        }

        return state;
    }
}

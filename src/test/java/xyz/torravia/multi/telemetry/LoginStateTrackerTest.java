/*
 * Feeds LoginStateTracker hand-built GameReading values with timestamps. It checks how connection
 * flags map to LoginState, when reconnect attempts fall due after a drop, and how the
 * failed-reconnect counter moves. The constructor values here are 20 s and 30 s, matching attempts
 * due 20 s after a drop and every 30 s after that.
 */
package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xyz.torravia.multi.control.LoginState;

public class LoginStateTrackerTest {
    /**
     * The five flags are, in order: connected, loggedIn, selectingCharacter, logoutRequested and
     * reconnectExpected.
     */
    private static GameReading reading(boolean connected, boolean loggedIn, boolean selecting,
            boolean logout, boolean reconnect) {
        GameReading r = new GameReading();
        r.connected = connected; r.loggedIn = loggedIn; r.selectingCharacter = selecting;
        r.logoutRequested = logout; r.reconnectExpected = reconnect;
        return r;
    }

    @Test
    public void followsTheSessionAndCountsFailedReconnects() {
        LoginStateTracker t = new LoginStateTracker(20_000L, 30_000L);
        assertEquals(LoginState.OFFLINE, t.update(1_000L, reading(false, false, false, false, true)));
        assertEquals(LoginState.CONNECTING, t.update(2_000L, reading(true, false, false, false, false)));
        assertEquals(LoginState.SELECTING, t.update(3_000L, reading(true, false, true, false, false)));
        assertEquals(LoginState.IN_GAME, t.update(4_000L, reading(true, true, false, false, false)));

        // Dropped at 10s: attempts fall due at 20s, 50s, 80s and 110s after it.
        assertEquals(LoginState.RECONNECTING, t.update(10_000L, reading(false, false, false, false, true)));
        assertEquals(0, t.failedReconnects());
        // At 65 s, 55 s after the drop, the attempts due at 30 s and 60 s have passed, so two
        // failures are counted.
        t.update(65_000L, reading(false, false, false, false, true));
        assertEquals(2, t.failedReconnects());
        // Connected but not logged in while a reconnect is expected reads as RECONNECTING, not
        // CONNECTING.
        assertEquals(LoginState.RECONNECTING, t.update(66_000L, reading(true, false, false, false, true)));
        // Past the fourth attempt's due time the reconnect has failed for good.
        assertEquals(LoginState.OFFLINE, t.update(500_000L, reading(false, false, false, false, true)));
        assertEquals(LoginStateTracker.MAX_ATTEMPTS, t.failedReconnects());
        // A successful login clears the failure counter.
        assertEquals(LoginState.IN_GAME, t.update(501_000L, reading(true, true, false, false, false)));
        assertEquals(0, t.failedReconnects());
    }

    @Test
    public void aDropWithoutReconnectOrALogoutEndsOffline() {
        LoginStateTracker t = new LoginStateTracker(20_000L, 30_000L);
        t.update(1L, reading(true, true, false, false, false));
        // A drop with reconnectExpected false goes straight to OFFLINE and counts all MAX_ATTEMPTS
        // as failed.
        assertEquals(LoginState.OFFLINE, t.update(2L, reading(false, false, false, false, false)));
        assertEquals(LoginStateTracker.MAX_ATTEMPTS, t.failedReconnects());
        // A logout request clears the counter, and the state is read as a fresh connection.
        assertEquals(LoginState.CONNECTING, t.update(3L, reading(true, false, false, true, false)));
        assertEquals(0, t.failedReconnects());
        // After a logout the session counts as fresh again: no reconnecting.
        assertEquals(LoginState.CONNECTING, t.update(4L, reading(true, false, false, false, false)));
    }
}

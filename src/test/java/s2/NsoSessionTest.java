/*
 * Drives NsoSession for slot 2 the way a device would: keys go through input() and each
 * listener().render() runs one frame. Each test boots the session, clears the account field with
 * seven backspaces where it types, and confirms with Enter. The tests check typed account names,
 * the login status, the deferred logout through the reaper, and a dropped connection.
 */
package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Test;

import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;

public class NsoSessionTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own session and counter.
     */
    private final NsoSession session = new NsoSession();
    /**
     * An array so the logout lambdas can change the count.
     */
    private final int[] loggedOut = new int[1];

    /** Enter on the login screen; hidden, the loop updates the game without drawing (no GL). */
    private void pressOk() {
        session.input().keyDown(Input.Keys.ENTER);
        session.input().keyUp(Input.Keys.ENTER);
        session.listener().render();
    }

    /** One key a frame, as a keyboard sends it: down, the typed character, up. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Maps '\b' to DEL, digits to NUM_0 onwards and lowercase letters to A onwards; no
            // other characters are mapped.
            int key = c == '\b' ? Input.Keys.DEL
                    : Character.isDigit(c) ? Input.Keys.NUM_0 + c - '0' : Input.Keys.A + c - 'a';
            session.input().keyDown(key);
            session.input().keyTyped(c);
            session.input().keyUp(key);
            session.listener().render();
        }
    }

    @Test
    public void digitsTypedIntoTheAccountFieldStayText() {
        session.boot(new SessionContext(2, null, Runnable::run, () -> { }));
        // Seven backspaces clear the default "player2", which has seven characters, before
        // "hero57" is typed.
        type("\b\b\b\b\b\b\bhero57");
        assertFalse(session.status().loggedIn());
        pressOk();
        // The digits were kept as account text, not taken as key commands.
        assertEquals("hero57", session.status().accountName());
    }

    @Test
    public void charactersTypedWithinOneFrameAllArrive() {
        session.boot(new SessionContext(2, null, Runnable::run, () -> { }));
        type("\b\b\b\b\b\b\b");
        // Two characters with no key events, typed within one frame, must both reach the field.
        session.input().keyTyped('a');
        session.input().keyTyped('b');
        session.listener().render();
        pressOk();
        assertEquals("ab", session.status().accountName());
    }

    @Test
    public void okLogsInAndLogoutWaitsForTheReaper() {
        session.boot(new SessionContext(2, null, Runnable::run, () -> { }));
        assertFalse(session.status().loggedIn());
        pressOk();
        SessionStatus in = session.status();
        assertTrue(in.loggedIn() && in.connected());
        assertEquals("player2", in.accountName());
        assertEquals("Lang Tone", in.mapName());

        // The session is logged in, so the callback waits for the reaper.
        session.requestLogout(() -> loggedOut[0]++);
        assertEquals(0, loggedOut[0]);
        session.drainReaper();
        session.drainReaper();
        // After the reaper has been drained, the callback has run once and the session is
        // disconnected.
        assertEquals(1, loggedOut[0]);
        assertFalse(session.status().connected());
        // Already out, so this callback runs at once, bringing the count to 2.
        session.requestLogout(() -> loggedOut[0]++);
        assertEquals(2, loggedOut[0]);
    }

    @Test
    public void droppedConnectionShowsInTheStatus() {
        session.boot(new SessionContext(2, null, Runnable::run, () -> { }));
        pressOk();
        // dropConnection is static and acts on the booted session.
        GameCanvas.dropConnection();
        assertFalse(session.status().connected());
        assertFalse(session.status().loggedIn());
    }
}

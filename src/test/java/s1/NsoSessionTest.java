/*
 * Drives NsoSession for slot 1 through its public hooks: keys go in through input(),
 * GameCanvas.update advances the game, and status() reports the result. Logging in stores the
 * account in the slot's record-store directory. A dropped connection clears the status at once,
 * while the screen change waits for the next update. requestLogout runs its callback straight away
 * when the session is logged out, and otherwise only when the reaper is drained.
 */
package s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Input;

import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;

public class NsoSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NsoSession booted(Path rms) {
        NsoSession s = new NsoSession();
        // Runnable::run as the task runner runs every posted task at once on the calling thread;
        // the second hook does nothing.
        s.boot(new SessionContext(1, rms, Runnable::run, () -> { }));
        return s;
    }

    private static void enter(NsoSession s) {
        // Enter is pressed and released before the update, so the game sees a full keystroke
        // within one step.
        s.input().keyDown(Input.Keys.ENTER);
        s.input().keyUp(Input.Keys.ENTER);
        // One step of the game loop.
        GameCanvas.update();
    }

    @Test
    public void enterLogsInAndADroppedConnectionLogsOut() throws Exception {
        Path rms = tmp.getRoot().toPath().resolve("slot-1").resolve("rms");
        NsoSession s = booted(rms);
        assertFalse(s.status().loggedIn());

        enter(s);
        SessionStatus in = s.status();
        assertTrue(in.loggedIn());
        assertTrue(in.connected());
        assertEquals("player1", in.accountName());
        assertEquals("player1", in.characterName());
        assertEquals(100, in.maxHp());
        // The account is kept in the slot's record store.
        assertEquals("player1", new String(Files.readAllBytes(rms.resolve("acc")), StandardCharsets.UTF_8));

        // Both flags below are false at once, while the switch to LoginScr only shows after the
        // following update.
        GameCanvas.dropConnection();
        assertFalse(s.status().connected());
        assertFalse(s.status().loggedIn());
        GameCanvas.update();
        assertTrue(GameCanvas.currentScreen instanceof LoginScr);
    }

    @Test
    public void logoutCallbackRunsOnceAtTheReaperOrAtOnceWhenOut() {
        // A null record-store path is enough for the logout checks.
        NsoSession s = booted(null);
        AtomicInteger calls = new AtomicInteger();
        // Not logged in yet, so the callback runs within this call.
        s.requestLogout(calls::incrementAndGet);
        assertEquals(1, calls.get());

        enter(s);
        // Once logged in, the callback is held back and the session stays logged in until the
        // reaper runs.
        s.requestLogout(calls::incrementAndGet);
        assertEquals(1, calls.get());
        assertTrue(s.status().loggedIn());
        s.drainReaper();
        assertEquals(2, calls.get());
        assertFalse(s.status().loggedIn());
        // A second drain finds nothing pending, so the callback has still run only once.
        s.drainReaper();
        assertEquals(2, calls.get());
    }
}

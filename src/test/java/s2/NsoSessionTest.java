package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Test;

import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;

public class NsoSessionTest {

    @Test
    public void enterLogsInAndADroppedConnectionShowsInTheStatus() {
        NsoSession session = new NsoSession();
        session.boot(new SessionContext(2, null, Runnable::run, () -> { }));
        assertFalse(session.status().loggedIn());

        // Hidden, the loop updates the game without drawing, so no GL is needed.
        session.input().keyDown(Input.Keys.ENTER);
        session.input().keyUp(Input.Keys.ENTER);
        session.listener().render();
        SessionStatus in = session.status();
        assertTrue(in.loggedIn() && in.connected());
        assertEquals("player2", in.accountName());
        assertEquals("Lang Tone", in.mapName());

        GameCanvas.dropConnection();
        assertFalse(session.status().connected());
        assertFalse(session.status().loggedIn());

        int[] calls = new int[1];
        session.requestLogout(() -> calls[0]++);
        assertEquals(1, calls[0]);
    }
}

/*
 * Tests the avatar port of a booted NsoSession. Capture reads the current character's size, parts
 * and pixels; post defers work until the session's safe point runs on the GL thread.
 */
package s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

public class HostAvatarBridgeTest {

    /**
     * Stands in for the GL thread: the session queues runnables here and the test runs them by
     * hand.
     */
    private final ArrayDeque<Runnable> glThread = new ArrayDeque<>();

    private AvatarPort bootedPort() {
        NsoSession session = new NsoSession();
        session.boot(new SessionContext(1, null, glThread::add, () -> { }));
        return session.avatarPort();
    }

    @Test
    public void capturesTheCharacterAndRefusesBadBlobs() {
        AvatarPort port = bootedPort();
        // No current character yet, so there is nothing to capture.
        assertNull(port.capture());

        Char me = new Char("a");
        Char.myChar = me;
        me.cw = 2;
        me.ch = 3;
        AvatarCapture c = port.capture();
        assertEquals(2, c.width);
        assertEquals(3, c.height);
        assertEquals(me.head, c.headPart);
        assertEquals(me.wp, c.weaponPart);
        // A 2×3 character gives 6 ARGB pixels; the last is the leg colour with full alpha.
        assertEquals(6, c.argb.length);
        assertEquals(0xFF000000 | Char.partColor(me.leg), c.argb[5]);

        // Width 0 and width 193 are refused, while 192×192 is accepted.
        me.cw = 0;
        assertNull(port.capture());
        me.cw = 193;
        assertNull(port.capture());
        me.cw = 192;
        me.ch = 192;
        assertEquals(192, port.capture().width);
        // Clears the static character so later tests do not see it.
        Char.myChar = null;
    }

    @Test
    public void postedWorkRunsAtTheGameLoopsSafePoint() {
        AvatarPort port = bootedPort();
        boolean[] ran = new boolean[1];
        port.post(() -> ran[0] = true);
        assertFalse(ran[0]);

        // The wake queued the safe point on the GL thread.
        assertEquals(1, glThread.size());
        glThread.poll().run();
        assertTrue(ran[0]);
    }
}

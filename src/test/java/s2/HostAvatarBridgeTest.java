/*
 * Shows that a task posted through avatarPort reaches the task runner given at boot and does not
 * run until the runner runs it.
 */
package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import xyz.torravia.multi.SessionContext;

public class HostAvatarBridgeTest {

    @Test
    public void postedTaskRunsWhenTheWokenLoopReachesItsSafePoint() {
        List<Runnable> glQueue = new ArrayList<>();
        NsoSession session = new NsoSession();
        // glQueue::add collects tasks instead of running them, standing in for the loop's safe
        // point.
        session.boot(new SessionContext(2, null, glQueue::add, () -> { }));
        boolean[] ran = new boolean[1];

        // post only queues the task: one entry, not yet run.
        session.avatarPort().post(() -> ran[0] = true);
        assertEquals(1, glQueue.size());
        assertTrue(!ran[0]);

        glQueue.get(0).run();
        assertTrue(ran[0]);
    }
}

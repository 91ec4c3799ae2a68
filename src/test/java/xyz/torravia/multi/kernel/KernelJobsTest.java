package xyz.torravia.multi.kernel;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.LoginState;

/** The kernel's jobs, each through the real kernel and the universes' sessions in a GL window. */
public class KernelJobsTest {

    private StagedSessionHostKernel kernel;
    private final GlHost.Heard heard = new GlHost.Heard();

    @After
    public void stop() {
        if (kernel != null) {
            GlHost.stop(kernel);
        }
    }

    private void loggedIn(int... slots) {
        List<LoginPlan.Request> requests = new java.util.ArrayList<>();
        for (int slot : slots) {
            requests.add(LoginPlan.Request.ticket(0, slot, "hero" + slot, "ticket-" + slot));
        }
        kernel.coordinator().submit(new LoginPlan(requests, null));
        for (int slot : slots) {
            GlHost.await("slot " + slot + " in the game", 15_000L,
                    () -> kernel.snapshot(slot).loginState() == LoginState.IN_GAME);
        }
    }

    private AckStatus command(String id, int slot, AutoCommandType type, CommandOrigin origin) {
        kernel.submit(new AutoCommand(id, slot, type, Collections.singletonMap("mode", "normal"), origin, "test"));
        return heard.ack(id).status();
    }

    @Test
    public void commandsChangeTheActivityAndFollowTheOriginRules() throws Exception {
        kernel = GlHost.start("commands", 0L, 10_000L, 1);
        kernel.addListener(heard);
        loggedIn(1);

        assertEquals(AckStatus.APPLIED, command("c1", 1, AutoCommandType.START_HUNT, CommandOrigin.USER));
        GlHost.await("hunting", 3_000L, () -> kernel.snapshot(1).autoActivity() == AutoActivity.HUNTING);
        assertEquals(AckStatus.APPLIED, command("c2", 1, AutoCommandType.PAUSE_AUTO, CommandOrigin.USER));
        GlHost.await("paused", 3_000L, () -> kernel.snapshot(1).autoActivity() == AutoActivity.PAUSED);

        assertEquals(AckStatus.REJECTED, command("c3", 1, AutoCommandType.START_MAIN_QUEST, CommandOrigin.AGENT));
        assertEquals(AckStatus.NEEDS_CONFIRMATION, command("c4", 1, AutoCommandType.LOGOUT, CommandOrigin.AGENT));
        assertEquals(LoginState.IN_GAME, kernel.snapshot(1).loginState());
    }
}

package xyz.torravia.multi.ui.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.ZoneId;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.kernel.GlHost;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;

/** The console's clicks as FleetActionHits forwards them, through the real presenter, plane and kernel. */
public class FleetConsoleClicksTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ConsoleFixture fx;

    @After public void tearDown() {
        if (fx != null) fx.close();
    }

    private static FleetCanvas.HitBox hit(int kind, String strArg, String strArg2, int intArg) {
        FleetCanvas.HitBox h = new FleetCanvas.HitBox();
        h.kind = kind;
        h.strArg = strArg;
        h.strArg2 = strArg2;
        h.intArg = intArg;
        return h;
    }

    private void click(FleetConsolePresenter p, int kind, String strArg, String strArg2, int intArg) {
        FleetActionHits.forward(hit(kind, strArg, strArg2, intArg), p, p.snapshot());
    }

    private boolean activity(String account, AutoActivity activity) {
        return fx.kernel.snapshot(fx.plane.slotOfAccount(account)).autoActivity() == activity;
    }

    @Test
    public void poolModePauseAllFocusAndAScheduleBlockChangeTheSnapshotAndReachTheKernel() throws Exception {
        fx = new ConsoleFixture(tmp.newFolder().toPath(), "clicks", true);
        FleetConsolePresenter p = fx.presenter;
        fx.poolLoggedIn();
        int bob = fx.plane.slotOfAccount("bob");

        // Pool mode: "Màn chính" focuses a tile, "Lưới" goes back to the grid.
        click(p, 11, null, "p1", bob);
        assertEquals(bob, p.snapshot().pool.heroSlot);
        assertEquals(bob, fx.kernel.focusedSlot());
        click(p, 12, null, null, 0);
        assertEquals(0, p.snapshot().pool.heroSlot);

        click(p, 78, null, null, 0);
        GlHost.await("both paused", 5_000L, () -> activity("alice", AutoActivity.PAUSED) && activity("bob", AutoActivity.PAUSED));
        FleetUiSnapshot s = p.snapshot();
        assertTrue(s.pool.paused);
        GlHost.await("paused tiles", 5_000L, () -> p.snapshot().pool.tiles.stream().allMatch(t -> "Tạm dừng".equals(t.caption)));

        // A block from now for an hour that resumes Auto, on the pool on screen.
        int now = Schedule.minuteOfDay(System.currentTimeMillis(), ZoneId.systemDefault());
        click(p, 94, null, Schedule.formatMinutes(now) + "|" + Schedule.formatMinutes(now + 60) + "|RESUME_AUTO|", 0);
        s = p.snapshot();
        assertEquals(FleetRoute.POOL, s.shell.route);
        assertEquals(1, s.pool.activity.blocks.size());
        assertEquals("Tiếp tục Auto", s.pool.activity.nowText);
        fx.plane.tickSchedules();
        GlHost.await("both resumed", 5_000L, () -> !activity("alice", AutoActivity.PAUSED) && !activity("bob", AutoActivity.PAUSED));

        // The hero's account field edit goes to the hero's account.
        click(p, 11, null, "p1", bob);
        click(p, 114, "vital.hp.percent", "55", 0);
        for (StageTile t : p.snapshot().pool.tiles) {
            boolean hero = t.slot == bob;
            assertEquals(hero, !fx.plane.topology().snapshot().overridesOf(t.accountId).isEmpty());
        }
    }
}

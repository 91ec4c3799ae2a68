/*
 * Drives the fleet console by building hit boxes by hand and passing them to
 * FleetActionHits.forward. After each click it checks both the presenter's snapshot and what
 * reached the plane and kernel. Each test builds a ConsoleFixture in a fresh temporary folder and
 * logs the pool in, and tearDown closes the fixture. Effects that land on other threads are polled
 * with GlHost.await under a timeout. The tests cover hero focus and the grid, pause-all, a
 * schedule block, a field edit aimed at the hero, log filtering of a refused command, and trace
 * sharing.
 */
package xyz.torravia.multi.ui.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.kernel.GlHost;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;

/** The console's clicks as FleetActionHits forwards them, through the real presenter, plane and kernel. */
public class FleetConsoleClicksTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ConsoleFixture fx;

    /**
     * fx stays null if the fixture constructor threw, so only a fixture that was built gets
     * closed.
     */
    @After public void tearDown() {
        if (fx != null) fx.close();
    }

    /**
     * Fills the four HitBox fields these tests vary; any other field keeps its default.
     */
    private static FleetCanvas.HitBox hit(int kind, String strArg, String strArg2, int intArg) {
        FleetCanvas.HitBox h = new FleetCanvas.HitBox();
        h.kind = kind;
        h.strArg = strArg;
        h.strArg2 = strArg2;
        h.intArg = intArg;
        return h;
    }

    private void click(FleetConsolePresenter p, int kind, String strArg, String strArg2, int intArg) {
        // Each click passes the snapshot as it is now, so forward sees the state left by the
        // previous click.
        FleetActionHits.forward(hit(kind, strArg, strArg2, intArg), p, p.snapshot());
    }

    private boolean activity(String account, AutoActivity activity) {
        // Reads the kernel's snapshot of the account's slot rather than the presenter's, so a true
        // result means the command reached the kernel.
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
        // Focus must show on both sides: the snapshot's heroSlot and the kernel's focused slot.
        assertEquals(bob, p.snapshot().pool.heroSlot);
        assertEquals(bob, fx.kernel.focusedSlot());
        click(p, 12, null, null, 0);
        // Back on the grid, heroSlot reads 0, the same value an unfocused pool has.
        assertEquals(0, p.snapshot().pool.heroSlot);

        click(p, 78, null, null, 0);
        // The pause reaches each slot asynchronously, so the test waits up to five seconds for
        // both accounts.
        GlHost.await("both paused", 5_000L, () -> activity("alice", AutoActivity.PAUSED) && activity("bob", AutoActivity.PAUSED));
        FleetUiSnapshot s = p.snapshot();
        assertTrue(s.pool.paused);
        // The tiles' captions follow the kernel state later than the kernel itself, so they are
        // polled as well.
        GlHost.await("paused tiles", 5_000L, () -> p.snapshot().pool.tiles.stream().allMatch(t -> "Tạm dừng".equals(t.caption)));

        // A block from now for an hour that resumes Auto, on the pool on screen.
        int now = Schedule.minuteOfDay(System.currentTimeMillis(), ZoneId.systemDefault());
        // strArg2 carries start, end and action joined by "|", giving a block from now to an hour
        // later.
        click(p, 94, null, Schedule.formatMinutes(now) + "|" + Schedule.formatMinutes(now + 60) + "|RESUME_AUTO|", 0);
        s = p.snapshot();
        assertEquals(FleetRoute.POOL, s.shell.route);
        assertEquals(1, s.pool.activity.blocks.size());
        assertEquals("Tiếp tục Auto", s.pool.activity.nowText);
        // tickSchedules applies the block that covers now on demand, so the resume does not wait
        // for a timer.
        fx.plane.tickSchedules();
        GlHost.await("both resumed", 5_000L, () -> !activity("alice", AutoActivity.PAUSED) && !activity("bob", AutoActivity.PAUSED));

        // The hero's account field edit goes to the hero's account.
        click(p, 11, null, "p1", bob);
        // Bob is refocused first, so the field edit has a hero to target.
        click(p, 114, "vital.hp.percent", "55", 0);
        for (StageTile t : p.snapshot().pool.tiles) {
            boolean hero = t.slot == bob;
            // Overrides exist exactly for the hero's account, and every other tile's account has
            // none.
            assertEquals(hero, !fx.plane.topology().snapshot().overridesOf(t.accountId).isEmpty());
        }
    }

    /** The logs view's rows under that filter chip. */
    private List<String> rows(int filter) {
        // selectFilter changes the presenter's shared logs view, so later reads of state() see
        // this filter too.
        fx.presenter.logs().selectFilter(filter);
        return fx.presenter.logs().state().rows.stream().map(r -> r.mainLine).collect(Collectors.toList());
    }

    @Test
    public void twoLoginsAndACommandTheGameRefusesAreLoggedAsTheKernelDidThem() throws Exception {
        fx = new ConsoleFixture(tmp.newFolder().toPath(), "refused", true);
        fx.poolLoggedIn();
        int bob = fx.plane.slotOfAccount("bob");
        click(fx.presenter, 78, null, null, 0);
        GlHost.await("both paused", 5_000L, () -> activity("alice", AutoActivity.PAUSED) && activity("bob", AutoActivity.PAUSED));
        // Bob saved no point to resume at: his game refuses.
        click(fx.presenter, 11, null, "p1", bob);
        // Sent with bob as hero while he is paused; the test expects the game to reject it.
        click(fx.presenter, 43, null, null, 0);
        String refused = "kernel.command.rejected slot#" + bob + " · RESUME_AUTO_AT_SAVED_POINT";
        GlHost.await("the refusal", 5_000L, () -> rows(TerminalLogsViewState.FILTER_KERNEL).stream()
                .anyMatch(r -> r.contains(refused)));
        // Applied commands and stage changes are successes: the errors chip holds the refusal alone.
        List<String> errors = rows(TerminalLogsViewState.FILTER_ERRORS);
        // The list itself is the failure message, so an extra error row shows up in the report.
        assertEquals(errors.toString(), 1, errors.size());
        assertTrue(errors.get(0).contains(refused));
        // The second chip's label carries the error count, which here is one.
        assertEquals("EXCEPTIONS / WARN / ERR (1)", fx.presenter.logs().state().filterChipLabels[1]);
        // The rejected command must not also appear as an applied one under any filter.
        assertFalse(rows(TerminalLogsViewState.FILTER_ALL).stream()
                .anyMatch(r -> r.contains("kernel.command.apply") && r.contains("RESUME_AUTO_AT_SAVED_POINT")));
        List<String> logins = rows(TerminalLogsViewState.FILTER_LOGIN);
        for (String account : new String[] {"alice", "bob"}) {
            assertTrue(logins.stream().anyMatch(r -> r.contains("slot#" + fx.plane.slotOfAccount(account) + " · " + account)));
        }
    }

    private List<FleetEvent> pauses() {
        // Selects applied-command events by name prefix, then keeps only the PAUSE_AUTO ones.
        return fx.plane.observation().queryEvents(FleetTraceQuery.Filter.builder().namePrefix("kernel.command.apply")
                .build()).stream().filter(e -> e.summary().equals("PAUSE_AUTO")).collect(Collectors.toList());
    }

    @Test
    public void aClickAndTheCommandsAndAcksItBringsShareOneTrace() throws Exception {
        fx = new ConsoleFixture(tmp.newFolder().toPath(), "trace", true);
        fx.poolLoggedIn();
        click(fx.presenter, 78, null, null, 0);
        // A single pause-all click yields one applied pause per logged-in slot, two in all.
        GlHost.await("both pauses applied", 5_000L, () -> pauses().size() == 2);
        String trace = pauses().get(0).traceId();
        assertEquals(trace, pauses().get(1).traceId());
        // Querying by that trace id returns exactly two events.
        assertEquals(2, fx.plane.observation().queryEvents(FleetTraceQuery.Filter.builder().traceId(trace).build()).size());
    }
}

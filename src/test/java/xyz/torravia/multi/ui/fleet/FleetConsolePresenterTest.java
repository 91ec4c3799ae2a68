/*
 * Calls the console presenter's methods directly, without hit boxes, against the fixture's real
 * plane, kernel and fleet web service. Linked tests log a pool in first. Unlinked tests start with
 * no game session and check the rules the jobs rely on. Game conditions such as a captcha or a
 * zone are set by writing static per-slot fields, and finally blocks put them back so that later
 * tests start clean. Slow effects are awaited with GlHost.await, and tearDown closes the fixture.
 */
package xyz.torravia.multi.ui.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.kernel.GlHost;
import xyz.torravia.multi.link.FleetConfigSync;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.IncidentRow;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.ui.fleet.presenter.FleetLogsView;

/** The console presenter's jobs through the real plane, kernel and fleet web service stand-in. */
public class FleetConsolePresenterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ConsoleFixture fx;

    @After public void tearDown() {
        if (fx != null) fx.close();
    }

    /**
     * linked is passed through to the fixture; the link test starts unlinked and links the
     * accounts itself.
     */
    private FleetConsolePresenter start(boolean linked) throws Exception {
        fx = new ConsoleFixture(tmp.newFolder().toPath(), "console", linked);
        return fx.presenter;
    }

    /**
     * Returns null when no KPI carries the label, so a missing KPI fails the assertEquals instead
     * of throwing.
     */
    private static String kpi(FleetUiSnapshot s, String label) {
        for (Kpi k : s.overview.kpis) if (k.label.equals(label)) return k.value;
        return null;
    }

    /**
     * Slots 1 and 2 each write their own static character; any other slot number writes the third.
     */
    private static void captcha(int slot, boolean on) {
        if (slot == 1) s1.Char.getMyChar().isCaptcha = on;
        else if (slot == 2) s2.Char.getMyChar().isCaptcha = on;
        else s3.Char.myChar.isCaptcha = on;
    }

    @Test
    public void aLoggedInPoolShowsItsTilesKpisAndARescueRowForAnAlert() throws Exception {
        FleetConsolePresenter p = start(true);
        fx.poolLoggedIn();
        int alice = fx.plane.slotOfAccount("alice");
        FleetUiSnapshot s = p.snapshot();
        assertEquals(FleetRoute.POOL, s.shell.route);
        assertEquals("p1", s.pool.poolId);
        assertEquals(2, s.pool.tiles.size());
        for (StageTile tile : s.pool.tiles) {
            int slot = fx.plane.slotOfAccount(tile.accountId);
            assertEquals(slot, tile.slot);
            assertEquals(fx.kernel.snapshot(slot).characterName(), tile.name);
            assertFalse(tile.name.isEmpty());
            assertTrue(tile.hpPercent > 0 && tile.mpPercent > 0);
            // Every freshly logged-in tile shows the same idle caption.
            assertEquals("Đứng yên", tile.caption);
        }
        // Online reads as logged-in count over pool size, here both of two.
        assertEquals("2/2", kpi(s, "Online"));
        assertEquals("0", kpi(s, "Cần cứu"));
        assertTrue(s.rescue.rows.isEmpty());

        // Raising the flag on alice's slot should raise an alert. The flag is static, so the
        // finally block always lowers it.
        captcha(alice, true);
        try {
            GlHost.await("the rescue row", 5_000L, () -> !p.snapshot().rescue.rows.isEmpty());
            s = p.snapshot();
            IncidentRow row = s.rescue.rows.get(0);
            // The title is the failure message, and it must start with the captcha label and
            // alice's character name.
            assertTrue(row.title, row.title.startsWith("Captcha · " + fx.kernel.snapshot(alice).characterName()));
            assertEquals("1", kpi(s, "Cần cứu"));
            // The shell's rescue badge must agree with the KPI.
            assertEquals(1, s.shell.rescueCount);
        } finally {
            captcha(alice, false);
        }
    }

    /**
     * Uses the same slot-to-state mapping as captcha, here for the map's zone id.
     */
    private static void zone(int slot, int zone) {
        if (slot == 1) s1.TileMap.zoneID = zone;
        else if (slot == 2) s2.TileMap.zoneID = zone;
        else s3.TileMap.zoneID = zone;
    }

    /**
     * True while the kernel holds an active alert of that cause for that slot.
     */
    private boolean alert(int slot, AlertCause cause) {
        return fx.kernel.activeAlerts().stream().anyMatch(a -> a.slot() == slot && a.cause() == cause);
    }

    @Test
    public void toMovesAMemberToItsLeadersZoneWithoutAServerZoneChangeAndOneLeftElsewhereIsFlagged() throws Exception {
        FleetConsolePresenter p = start(true);
        fx.poolLoggedIn();
        int alice = fx.plane.slotOfAccount("alice");
        int bob = fx.plane.slotOfAccount("bob");
        try {
            // The leader moves on its own: the server changed its zone, and bob is left behind.
            zone(alice, 3);
            GlHost.await("bob's mismatch and alice's zone change", 10_000L, () ->
                    alert(bob, AlertCause.LEADER_ZONE_MISMATCH) && alert(alice, AlertCause.ZONE_CHANGED_BY_SERVER));

            p.moveToLeader("p1", "bob");
            GlHost.await("bob in zone 3", 10_000L,
                    () -> fx.kernel.snapshot(bob).zoneId() == 3 && !alert(bob, AlertCause.LEADER_ZONE_MISMATCH));
            // Bob's move was ordered by the console, so it must not count as a zone change by the
            // server.
            assertFalse(alert(bob, AlertCause.ZONE_CHANGED_BY_SERVER));
        } finally {
            // Resets all three slots, because zone state is static and shared across tests.
            for (int slot = 1; slot <= 3; slot++) zone(slot, 0);
        }
    }

    @Test
    public void chatTypedAndSentReachesTheHeroSlotAsSendChatAndAnEmptyLineSendsNothing() throws Exception {
        FleetConsolePresenter p = start(true);
        fx.poolLoggedIn();
        List<CommandAck> acks = new CopyOnWriteArrayList<>();
        // Acks arrive on kernel threads while the test thread reads the list, so a
        // CopyOnWriteArrayList is used.
        fx.kernel.addListener(new ControlListener() {
            @Override public void onAck(CommandAck ack) {
                acks.add(ack);
            }
        });
        int bob = fx.plane.slotOfAccount("bob");
        // Focusing bob makes him the hero, and the chat input becomes available only with a hero.
        p.focusTile(bob);
        FleetUiSnapshot s = p.snapshot();
        assertTrue(FleetChatInput.availableIn(s));
        FleetChatInput input = new FleetChatInput();
        for (char c : "xin chào".toCharArray()) input.type(c);
        p.sendChat(s.pool.chat.selectedChannel, input.take());

        GlHost.await("the chat command", 5_000L, () -> !chatCommands().isEmpty());
        FleetEvent sent = chatCommands().get(0);
        assertEquals(bob, sent.slot());
        // The ack is matched by command id, tying it to this exact chat command.
        GlHost.await("its ack", 5_000L, () -> acks.stream().anyMatch(a -> a.commandId().equals(sent.commandId())));
        CommandAck ack = acks.stream().filter(a -> a.commandId().equals(sent.commandId())).findFirst().get();
        assertEquals(AckStatus.APPLIED, ack.status());
        assertEquals(bob, ack.slot());

        for (char c : "   ".toCharArray()) input.type(c);
        String line = input.take();
        // take gives null for input that is only whitespace.
        assertNull(line);
        p.sendChat(0, line);
        p.sendChat(0, "  ");
        // Neither the null line nor the blank line adds a command, so the count stays at one.
        assertEquals(1, chatCommands().size());
    }

    private List<FleetEvent> chatCommands() {
        // Keeps COMMAND events whose summary starts with SEND_CHAT.
        return fx.plane.observation().queryEvents(FleetTraceQuery.Filter.builder().kind(FleetEvent.Kind.COMMAND).build())
                .stream().filter(e -> e.summary().startsWith("SEND_CHAT")).collect(Collectors.toList());
    }

    @Test
    public void aLinkShowsItsUrlAndAConflictIsSettledByKeepMineThenTakeTheirs() throws Exception {
        FleetConsolePresenter p = start(false);
        // No link state exists until startBatchLink is called.
        assertNull(p.snapshot().link);
        p.startBatchLink();
        FleetUiSnapshot s = p.snapshot();
        assertNotNull(s.link);
        // The URL ends with the start path and this link's code; the URL is the failure message.
        assertTrue(s.link.url, s.link.url.endsWith("/bat-dau?ma=" + s.link.code));
        // Step 1 means the session is pending, waiting for the web confirmation.
        GlHost.await("the pending session", 5_000L, () -> p.snapshot().link.step == 1);
        // The user opens the link's page and confirms it on the web.
        assertEquals(200, new UrlConnectionLinkHttp().send("GET", s.link.url, null, null).status());
        GlHost.await("the linked session", 10_000L, () -> p.snapshot().link.step == 2);
        // Logging the linked accounts into the game is the slow part, hence the longer timeout.
        GlHost.await("alice and bob in the game", 30_000L, () -> fx.inGame("alice") && fx.inGame("bob"));
        GlHost.await("the linked accounts", 5_000L, () -> p.snapshot().link.accounts.size() == 2);
        // Closing with true clears the dialog and routes the shell to the roster.
        p.closeLinkDialog(true);
        assertNull(p.snapshot().link);
        assertEquals(FleetRoute.ROSTER, p.snapshot().shell.route);

        FleetConfigSync sync = fx.plane.linkServices().configSync();
        GlHost.await("the pool document", 10_000L, () -> fx.plane.topology().snapshot().poolOfAccount("bob") != null);
        // Waits until nothing is pending, so the conflict below comes only from the other device's
        // copy.
        GlHost.await("the seeded push", 10_000L, () -> !sync.current().pending());
        // Another device stores a newer copy; the next edit here loses to it.
        fx.server.putConfig("u1", "other", ConsoleFixture.POOL_DOC.replace("Pool 1", "Theirs"));
        p.editPoolField("p1", "name", "Mine");
        GlHost.await("the conflict", 10_000L, () -> p.snapshot().configConflict != null);
        assertEquals("Giữ của tôi", p.snapshot().configConflict.keepMineLabel);
        // true keeps the local edit: once the conflict is settled, the pool keeps the name Mine.
        p.resolveConfigConflict(true);
        GlHost.await("the conflict settled", 10_000L, () -> p.snapshot().configConflict == null && !sync.current().pending());
        assertEquals("Mine", fx.plane.topology().snapshot().poolOfAccount("alice").name());

        fx.server.putConfig("u1", "other", ConsoleFixture.POOL_DOC.replace("Pool 1", "Theirs"));
        p.editPoolField("p1", "name", "Mine again");
        GlHost.await("the second conflict", 10_000L, () -> p.snapshot().configConflict != null);
        // false takes the server copy, so the pool's name becomes Theirs.
        p.resolveConfigConflict(false);
        GlHost.await("their document", 10_000L,
                () -> fx.plane.topology().snapshot().poolOfAccount("alice").name().equals("Theirs"));
        assertNull(p.snapshot().configConflict);
    }

    @Test
    public void aLogFilterAndARowSelectionChangeTheViewAndTheZipButtonWritesABundle() throws Exception {
        FleetConsolePresenter p = start(true);
        fx.poolLoggedIn();
        // pauseAll gives one PAUSE_AUTO command per slot; the logs view is then read from the
        // overview route.
        p.pauseAll();
        p.navigate(FleetRoute.OVERVIEW);
        FleetLogsView logs = p.logs();
        GlHost.await("the pause commands", 5_000L, () -> count(logs.state(), "PAUSE_AUTO") == 2);
        TerminalLogsViewState all = logs.state();
        // The first chip's label is ALL with the count of visible rows.
        assertEquals("ALL (" + all.rows.size() + ")", all.filterChipLabels[0]);

        logs.selectFilter(TerminalLogsViewState.FILTER_LOGIN);
        assertTrue(logs.state().rows.stream().allMatch(r -> r.kind.equals("LOGIN")));
        logs.selectFilter(TerminalLogsViewState.FILTER_KERNEL);
        TerminalLogsViewState kernel = logs.state();
        assertEquals(TerminalLogsViewState.FILTER_KERNEL, kernel.activeFilter);
        assertEquals(2, count(kernel, "PAUSE_AUTO"));
        // The kernel filter shows only COMMAND, PATCH and SESSION rows.
        assertTrue(kernel.rows.stream().allMatch(r -> r.kind.equals("COMMAND") || r.kind.equals("PATCH") || r.kind.equals("SESSION")));
        // -1 means no row is selected after a filter change.
        assertEquals(-1, kernel.selectedRowIndex);

        logs.selectRow(1);
        TerminalLogsViewState selected = logs.state();
        assertEquals(1, selected.selectedRowIndex);
        // Selecting a row titles the inspector with that row's span id and fills its lines.
        assertTrue(selected.inspectorTitle.contains(selected.rows.get(1).spanId));
        assertTrue(selected.inspectorLines.length > 0);

        Path zip = logs.exportZip();
        assertTrue(Files.isRegularFile(zip));
        // The bundle is written under the fixture's data directory.
        assertTrue(zip.startsWith(fx.dataDir));
        try (ZipFile z = new ZipFile(zip.toFile())) {
            assertNotNull(z.getEntry("manifest.json"));
            assertTrue(Collections.list(z.entries()).stream().anyMatch(e -> e.getName().startsWith("fleet-events/")));
        }

        logs.push();
        // The push runs asynchronously; the test waits until its status leaves sending, then
        // expects the 202 outcome.
        GlHost.await("the push", 10_000L, () -> logs.pushStatus() != TerminalLogsViewState.PUSH_SENDING);
        assertEquals(TerminalLogsViewState.PUSH_EDGE_202, logs.state().pushStatus);
    }

    private static long count(TerminalLogsViewState s, String text) {
        return s.rows.stream().filter(r -> r.mainLine.contains(text)).count();
    }

    // ---- rules the jobs rest on (no session in the game) ----

    @Test
    public void chatNeedsAHero() throws Exception {
        FleetConsolePresenter p = start(false);
        // carol never logs in, so the pool has no live slot to focus.
        fx.plane.topology().putPool(new FleetPool("p9", "Pool 9", Collections.singletonList(
                new PoolSlot("carol", PartyRole.LEADER)), null, null));
        p.openPool("p9");
        FleetUiSnapshot s = p.snapshot();
        // With no hero, heroSlot stays 0 and chat is unavailable, and sendChat records no event.
        assertEquals(0, s.pool.heroSlot);
        assertFalse(FleetChatInput.availableIn(s));
        p.sendChat(0, "hello");
        assertTrue(fx.plane.observation().queryEvents(FleetTraceQuery.Filter.builder().build()).stream()
                .noneMatch(e -> e.summary().startsWith("SEND_CHAT")));
    }

    @Test
    public void scheduleTimesMustBeHhMmAndABlockIsReplacedByIdInTheSchedulesScope() throws Exception {
        FleetConsolePresenter p = start(false);
        // A pool with no slots, used later as the pool-screen scope.
        fx.plane.topology().putPool(new FleetPool("p9", "Pool 9", null, null, null));
        String group = fx.plane.topology().snapshot().groups().get(0).id();
        p.selectGroupTab(group);
        int before = p.snapshot().profiles.schedule.size();

        // A time without its leading zero and an end of 24:00 are both refused, so the row count
        // does not change.
        p.upsertScheduleBlock(null, "9:30", "10:00", ScheduleAction.PAUSE_AUTO, null);
        p.upsertScheduleBlock(null, "09:30", "24:00", ScheduleAction.PAUSE_AUTO, null);
        assertEquals(before, p.snapshot().profiles.schedule.size());

        // On the profiles page the group's schedule is in scope: the seeded day block is replaced.
        p.upsertScheduleBlock("sch-farm-day", "10:00", "11:30", ScheduleAction.PAUSE_AUTO, null);
        List<ScheduleRow> rows = p.snapshot().profiles.schedule;
        assertEquals(before, rows.size());
        ScheduleRow day = rows.stream().filter(r -> r.id.equals("sch-farm-day")).findFirst().get();
        assertEquals("10:00–11:30", day.timeRange());
        assertEquals(ScheduleAction.PAUSE_AUTO, day.action);

        // On a pool screen the pool's own schedule is.
        p.openPool("p9");
        // On the pool screen a null id adds the block to p9's own schedule, not to the group's.
        p.upsertScheduleBlock(null, "12:00", "13:00", ScheduleAction.RUN_CAVE, null);
        assertEquals(1, fx.plane.topology().snapshot().pools().stream().filter(x -> x.id().equals("p9"))
                .findFirst().get().schedule().blocks().size());
        assertEquals(1, p.snapshot().pool.activity.blocks.size());
        // The pool's block is listed after the group's rows, at the index equal to the group's row
        // count, and removing it empties the pool's activity.
        p.removeScheduleBlock(p.snapshot().profiles.schedule.get(rows.size()).id);
        assertTrue(p.snapshot().pool.activity.blocks.isEmpty());
    }

    @Test
    public void clearHidesEarlierRowsAndPauseFreezesTheViewUntilFollowed() throws Exception {
        FleetConsolePresenter p = start(false);
        FleetLogsView logs = p.logs();
        List<String> ids = new ArrayList<>();
        // Records straight into the plane's event log, bypassing any command.
        fx.plane.eventLog().record(FleetEvent.builder().eventId("e1").atMs(System.currentTimeMillis())
                .kind(FleetEvent.Kind.LINK).origin(xyz.torravia.multi.control.CommandOrigin.USER).summary("one").build());
        logs.state().rows.forEach(r -> ids.add(r.eventId));
        assertTrue(ids.contains("e1"));

        // clear hides every row recorded so far.
        logs.clear();
        assertTrue(logs.state().rows.isEmpty());
        logs.togglePause();
        // The sleep makes e2's timestamp later than the clear, so clear does not hide it.
        Thread.sleep(5);
        fx.plane.eventLog().record(FleetEvent.builder().eventId("e2").atMs(System.currentTimeMillis())
                .kind(FleetEvent.Kind.LINK).origin(xyz.torravia.multi.control.CommandOrigin.USER).summary("two").build());
        // A filter change does not refresh a paused view, so e2 stays hidden.
        logs.selectFilter(TerminalLogsViewState.FILTER_ALL);
        assertTrue(logs.state().paused);
        assertTrue(logs.state().rows.isEmpty());
        // follow unpauses the view, and e2 appears as the first row.
        logs.follow();
        assertEquals("e2", logs.state().rows.get(0).eventId);
    }
}

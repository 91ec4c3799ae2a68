package xyz.torravia.multi.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ConfigSource;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.fleet.AutoKeys;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.FleetSlots;
import xyz.torravia.multi.fleet.FleetTopology;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.ReactiveRuleEngine;

/** The kernel's jobs, each through the real kernel and the universes' sessions in a GL window. */
public class KernelJobsTest {

    private GlHost.Fixture f;

    @After
    public void stop() {
        s3.Session_ME.gI().answering = true;
        if (f != null) {
            f.stop();
        }
    }

    private StagedSessionHostKernel start(String name, long staggerMs, long timeoutMs, int attempts) throws Exception {
        f = new GlHost.Fixture(GlHost.start(name, staggerMs, timeoutMs, attempts));
        return f.kernel;
    }

    private AckStatus command(String id, AutoCommandType type, CommandOrigin origin) {
        return f.command(id, 1, type, origin, Collections.singletonMap("mode", "normal")).status();
    }

    @Test
    public void stagedSlotsAreDrawnAndCloseAllLogsOut() throws Exception {
        StagedSessionHostKernel kernel = start("stage", 0L, 10_000L, 1);
        f.loggedIn(1, 2);
        kernel.focus(1);
        kernel.setStage(new int[] {2});
        assertArrayEquals(new int[] {1, 2}, kernel.stageSlots());
        assertEquals(1, kernel.focusedSlot());
        GlHost.await("frames of both staged slots", 5_000L, () -> kernel.frame(1) != null && kernel.frame(2) != null);

        kernel.open(3);
        GlHost.await("slot 3 booted", 5_000L, () -> kernel.session(3) != null);
        GlHost.onGl(() -> { });
        GlHost.onGl(() -> { });
        assertNull(kernel.session(3).frameRegion());

        assertTrue(kernel.closeAll(5_000L));
        assertFalse(kernel.session(1).status().loggedIn());
        assertFalse(kernel.session(2).status().loggedIn());
        assertEquals(LoginState.OFFLINE, kernel.snapshot(1).loginState());
        GlHost.await("slots cleared", 3_000L, () -> f.heard.cleared.containsAll(Arrays.asList(1, 2, 3)));
    }

    @Test
    public void commandsChangeTheActivityAndFollowTheOriginRules() throws Exception {
        StagedSessionHostKernel kernel = start("commands", 0L, 10_000L, 1);
        f.loggedIn(1);

        assertEquals(AckStatus.APPLIED, command("c1", AutoCommandType.START_HUNT, CommandOrigin.USER));
        GlHost.await("hunting", 3_000L, () -> kernel.snapshot(1).autoActivity() == AutoActivity.HUNTING);
        assertEquals(AckStatus.APPLIED, command("c2", AutoCommandType.PAUSE_AUTO, CommandOrigin.USER));
        GlHost.await("paused", 3_000L, () -> kernel.snapshot(1).autoActivity() == AutoActivity.PAUSED);

        assertEquals(AckStatus.REJECTED, command("c3", AutoCommandType.START_MAIN_QUEST, CommandOrigin.AGENT));
        assertEquals(AckStatus.NEEDS_CONFIRMATION, command("c4", AutoCommandType.LOGOUT, CommandOrigin.AGENT));
        assertEquals(LoginState.IN_GAME, kernel.snapshot(1).loginState());
    }

    @Test
    public void aPatchAppliesToItsRevisionOnly() throws Exception {
        StagedSessionHostKernel kernel = start("patch", 0L, 10_000L, 1);
        f.loggedIn(2);
        GlHost.await("config state", 3_000L, () -> kernel.configState(2) != null);
        long revision = kernel.configState(2).revision();

        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put(AutoKeys.HP_PERCENT, 70);
        changes.put(AutoKeys.CAVE_AT, "21:30");
        kernel.submit(new AutoConfigPatch("p1", 2, revision, changes));
        CommandAck applied = f.heard.ack("p1");
        assertEquals(AckStatus.APPLIED, applied.status());
        assertEquals(revision + 1, applied.newRevision());
        AutoConfigState state = f.heard.configs.stream().filter(s -> s.revision() == revision + 1).findFirst().get();
        assertEquals(ConfigSource.PATCH, state.source());
        assertEquals(70, state.values().get(AutoKeys.HP_PERCENT));
        assertEquals("21:30", state.values().get(AutoKeys.CAVE_AT));

        kernel.submit(new AutoConfigPatch("p2", 2, revision, Collections.singletonMap(AutoKeys.HP_PERCENT, (Object) 10)));
        assertEquals(AckStatus.STALE, f.heard.ack("p2").status());
        assertEquals(70, kernel.configState(2).values().get(AutoKeys.HP_PERCENT));
    }

    @Test
    public void aPlanLogsInOneAfterAnotherAndATimedOutLoginIsRetriedThenReported() throws Exception {
        StagedSessionHostKernel kernel = start("plan", 300L, 1_500L, 2);
        AtomicReference<int[]> acked = new AtomicReference<>();
        kernel.coordinator().submit(new LoginPlan(Arrays.asList(
                LoginPlan.Request.ticket(11, 2, "hero2", "t2"),
                LoginPlan.Request.ticket(12, 1, "hero1", "t1")), acked::set));
        f.inGame(1);
        f.inGame(2);
        GlHost.await("the batch acknowledged", 3_000L, () -> acked.get() != null);
        assertArrayEquals(new int[] {11, 12}, acked.get());
        List<String> order = f.events.stream().filter(e -> e.name().startsWith("login.slot."))
                .map(e -> e.name() + ":" + e.slot()).collect(Collectors.toList());
        assertEquals(Arrays.asList("login.slot.start:1", "login.slot.complete:1",
                "login.slot.start:2", "login.slot.complete:2"), order);

        s3.Session_ME.gI().answering = false;
        acked.set(null);
        kernel.coordinator().submit(new LoginPlan(Collections.singletonList(
                LoginPlan.Request.ticket(13, 3, "hero3", "t3")), acked::set));
        GlHost.await("the failed batch acknowledged", 10_000L, () -> acked.get() != null);
        assertArrayEquals(new int[] {13}, acked.get());
        assertEquals(Arrays.asList("1:ATTEMPT_1", "2:ATTEMPT_1", "3:ATTEMPT_1", "3:ATTEMPT_2"),
                f.events("login.slot.start"));
        assertEquals(Collections.singletonList("3:RETRY_TIMEOUT"), f.events("login.slot.event"));
        assertEquals(Collections.singletonList("3:TIMEOUT"), f.events("login.batch.failed"));
    }

    @Test
    public void aDroppedConnectionIsReportedAndTheDisconnectedRuleReconnects() throws Exception {
        StagedSessionHostKernel kernel = start("reconnect", 0L, 10_000L, 1);
        FleetTopology topology = new FleetTopology();
        topology.putPool(new FleetPool("pool", "pool", Collections.singletonList(
                new PoolSlot("hero1", PartyRole.LEADER)), null, null));
        topology.putGroup(new FleetGroup("group", "group", Collections.singletonList("pool"), null, null,
                ReactiveRule.defaults()));
        FleetSlots slots = new FleetSlots() {
            @Override
            public String accountOf(int slot) {
                return "hero" + slot;
            }

            @Override
            public String characterKeyOf(int slot) {
                return "hero" + slot;
            }

            @Override
            public int slotOf(String accountId) {
                return Integer.parseInt(accountId.substring(4));
            }
        };
        List<FleetEvent> ruleEvents = new CopyOnWriteArrayList<>();
        kernel.addListener(new ReactiveRuleEngine(kernel, topology, slots, ruleEvents::add,
                System::currentTimeMillis, slot -> kernel.coordinator().reconnectSlot(slot)));
        f.loggedIn(1);

        s1.GameCanvas.dropConnection();
        GlHost.await("DISCONNECTED raised", 5_000L, () -> f.raised(1, AlertCause.DISCONNECTED, true));
        GlHost.await("the reconnect logged in", 10_000L, () -> f.events("login.slot.complete").size() == 2);
        f.inGame(1);
        GlHost.await("DISCONNECTED cleared", 5_000L, () -> f.raised(1, AlertCause.DISCONNECTED, false));
        assertEquals(1, ruleEvents.size());
        assertTrue(kernel.activeAlerts().stream().noneMatch(a -> a.cause() == AlertCause.DISCONNECTED));
    }
}

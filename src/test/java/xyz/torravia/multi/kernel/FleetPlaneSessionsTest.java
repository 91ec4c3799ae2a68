package xyz.torravia.multi.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.RuleAction;
import xyz.torravia.multi.fleet.RuleTrigger;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.ScheduleCommand;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.StatusPoller;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.telemetry.FleetObservationService;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.MasterKeyProvider;

/**
 * The control plane's jobs that need sessions in the game: the real plane over the real kernel
 * (rendered in the tests' GL window) and the fleet web service stand-in.
 */
public class FleetPlaneSessionsTest {
    static final String TOKEN_ALICE = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA1";
    static final String TOKEN_BOB = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA2";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FleetWebServiceStandIn server;
    StagedSessionHostKernel kernel;
    FleetControlPlane plane;

    @Before public void setUp() throws Exception {
        server = FleetWebServiceStandIn.start();
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        System.setProperty(LinkEndpoint.BASE_PROPERTY, server.baseUrl());
        server.addWebUser("u1", "alice@example.com", 10, 2);
        server.addPlayer(101, "alice", TOKEN_ALICE);
        server.addPlayer(102, "bob", TOKEN_BOB);
        server.linkPlayer(101, "u1", "alice", true);
        server.linkPlayer(102, "u1", "bob", true);
        // The stored config declares pool p1 with alice as LEADER and bob as MEMBER; the schedule
        // test reads this pool back from the topology.
        server.putConfig("u1", "other", "{\"pools\":[{\"id\":\"p1\",\"name\":\"Pool 1\",\"slots\":["
                + "{\"account\":\"alice\",\"role\":\"LEADER\"},{\"account\":\"bob\",\"role\":\"MEMBER\"}]}]}");
        server.signIn("u1");
        byte[] key = MasterKeyProvider.randomKey();
        Path dataDir = tmp.newFolder("data").toPath();
        // The key supplier hands out a fresh copy of the same random key on each call, so nothing
        // the vault does to a returned array changes the key itself.
        DesktopVaultCredentialStore vault = new DesktopVaultCredentialStore(tmp.newFolder("vault").toPath(),
                () -> key.clone());
        HostVaults.install(vault);
        // No stagger between logins, a 15 s login timeout and 2 attempts per login.
        kernel = GlHost.start("plane", 0L, 15_000L, 2);
        plane = new FleetControlPlane(kernel, dataDir, HostEndpointSettings.current(), vault,
                System::currentTimeMillis).start();
    }

    @After public void tearDown() {
        // Shutdown runs in the reverse order of setUp: the plane before its kernel, the server
        // after both, then the vault and properties.
        plane.close();
        GlHost.stop(kernel);
        server.close();
        HostVaults.clear();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
        System.clearProperty(LinkEndpoint.BASE_PROPERTY);
    }

    /** Links the device on the web; the web's batch brings alice and bob into the game. */
    private void linkAndLogIn() throws Exception {
        // The empty listener ignores session callbacks; the test polls session.state() instead.
        DeviceLinkClient.Session session = plane.startLink("CODE1234", new DeviceLinkClient.Listener() {});
        GlHost.await("the pending session", 5_000L, () -> session.state() == DeviceLinkClient.Session.State.PENDING);
        assertEquals(200, new UrlConnectionLinkHttp()
                .send("GET", LinkEndpoint.production().confirmPage("CODE1234"), null, null).status());
        // The timeout is generous because two full logins must finish through the GL-rendered
        // sessions.
        GlHost.await("alice and bob in the game", 30_000L, () -> inGame("alice") && inGame("bob"));
    }

    private boolean inGame(String account) {
        // Slots are numbered from 1, so a non-positive slot counts as not in the game without
        // asking the kernel for a snapshot.
        int slot = plane.slotOfAccount(account);
        return slot > 0 && kernel.snapshot(slot).loginState() == LoginState.IN_GAME;
    }

    @Test
    public void aLinkBatchLogsItsAccountsIntoSlotsAndIsAcknowledged() throws Exception {
        linkAndLogIn();
        assertNotEquals(plane.slotOfAccount("alice"), plane.slotOfAccount("bob"));
        GlHost.await("the acknowledgement", 5_000L, () -> server.unacknowledgedItems() == 0);
        // The batch's device tokens are filed in the vault under their player ids.
        assertEquals(TOKEN_ALICE, HostVaults.token("alice"));
        assertEquals(102, plane.playerIdOf("bob"));
        assertEquals("alice", plane.accountOfPlayer(101));
    }

    @Test
    public void aCommandForASlotThatIsNotOpenIsLoggedAsRefused() {
        // Slot 1 is never opened in this test, so the kernel refuses the command, and the
        // observation log records it under kernel.command.rejected with outcome REJECTED_INVALID.
        FleetControlPlane.applyAutoCommand(plane, new AutoCommand("closed-1", 1, AutoCommandType.PAUSE_AUTO, null));
        List<FleetEvent> refused = plane.observation().queryEvents(
                FleetTraceQuery.Filter.builder().namePrefix("kernel.command.rejected").slot(1).build());
        assertEquals(1, refused.size());
        assertEquals("REJECTED_INVALID", refused.get(0).outcome());
    }

    @Test
    public void aScheduleBlockStartingNowCommandsThePoolAndAFiringRuleIsLogged() throws Exception {
        linkAndLogIn();
        GlHost.await("the pool's group", 5_000L, () -> plane.topology().snapshot().groupOfPool("p1") != null);
        // The block runs from the current minute of the day to an hour later, wrapping past
        // midnight by mod 1440; for example, minute 1410 (23:30) ends at 30.
        int minute = Schedule.minuteOfDay(System.currentTimeMillis(), ZoneId.systemDefault());
        ScheduleBlock pause = new ScheduleBlock("pause", "Nghỉ", minute, (minute + 60) % 1440,
                Collections.singletonMap("hunt.chief", true),
                Collections.singletonList(new ScheduleCommand(AutoCommandType.PAUSE_AUTO)), null);
        FleetPool pool = plane.topology().snapshot().pools().get(0);
        // The pool is replaced with the same id, name and slots plus the new schedule, so a block
        // is active right now.
        plane.topology().putPool(new FleetPool(pool.id(), pool.name(), pool.slots(), null,
                new Schedule(Collections.singletonList(pause))));
        // One explicit tick fires the block, pausing each pooled slot and setting hunt.chief true
        // in its config.
        plane.tickSchedules();
        for (String account : new String[] {"alice", "bob"}) {
            int slot = plane.slotOfAccount(account);
            GlHost.await(account + " paused", 5_000L, () -> kernel.snapshot(slot).autoActivity() == AutoActivity.PAUSED);
            GlHost.await(account + "'s config", 5_000L, () -> plane.model().configState(slot) != null
                    && Boolean.TRUE.equals(plane.model().configState(slot).values().get("hunt.chief")));
        }
        // Under the names the diagnostics ring keeps.
        for (String name : new String[] {"schedule.fire", "link.device_link.confirmed"}) {
            // Each name must appear exactly once: one schedule firing and one device-link
            // confirmation in this test.
            assertEquals(name, 1, plane.observation().queryEvents(
                    FleetTraceQuery.Filter.builder().namePrefix(name).build()).size());
        }

        FleetGroup group = plane.topology().snapshot().groupOfPool("p1");
        // The rule triggers at any HP of at least 1 percent and resumes auto. refresh evaluates it
        // at once, and the log must then hold exactly two RULE events, the first summarized with
        // the rule's "HP > 0" text.
        plane.addRule(group.id(), new ReactiveRule("alive", "Còn sống", true, false,
                RuleTrigger.snapshot(RuleTrigger.Metric.HP_PERCENT, RuleTrigger.Comparison.AT_LEAST, 1),
                Collections.singletonList(RuleAction.command(AutoCommandType.RESUME_AUTO)), "HP > 0", 60_000L));
        plane.refresh();
        List<FleetEvent> fired = plane.observation().queryEvents(
                FleetTraceQuery.Filter.builder().kind(FleetEvent.Kind.RULE).build());
        assertEquals(2, fired.size());
        assertTrue(fired.get(0).summary().startsWith("HP > 0"));
    }

    /**
     * Reads the kernel's current active alerts rather than a listener history, so an alert that
     * has been cleared no longer matches.
     */
    private boolean alert(int slot, AlertCause cause) {
        return kernel.activeAlerts().stream().anyMatch(a -> a.slot() == slot && a.cause() == cause);
    }

    @Test
    public void anAccountsAnswerRaisesSlotExpiringAndSlotRevokedAndALaterOneClearsThem() throws Exception {
        linkAndLogIn();
        int alice = plane.slotOfAccount("alice");
        int bob = plane.slotOfAccount("bob");
        // alice's slot ends within the kernel's window; bob's is taken back on the web.
        server.addPack("u1", 2, System.currentTimeMillis() + 10 * 60_000L);
        server.linkPlayer(102, "u1", "bob", false);
        StatusPoller poller = plane.linkServices().statusPoller();
        poller.refresh(StatusPoller.Reason.AFTER_LINK);
        GlHost.await("the slot alerts", 10_000L,
                () -> alert(alice, AlertCause.SLOT_EXPIRING) && alert(bob, AlertCause.SLOT_REVOKED));
        // A revoked slot raises only SLOT_REVOKED, not SLOT_EXPIRING as well.
        assertFalse(alert(bob, AlertCause.SLOT_EXPIRING));

        // A pack lasting 86_400_000 ms (one day) plus relinking bob must make the next refresh
        // clear both alerts.
        server.addPack("u1", 2, System.currentTimeMillis() + 86_400_000L);
        server.linkPlayer(102, "u1", "bob", true);
        poller.refresh(StatusPoller.Reason.AFTER_LINK);
        GlHost.await("the slot alerts cleared", 10_000L,
                () -> !alert(alice, AlertCause.SLOT_EXPIRING) && !alert(bob, AlertCause.SLOT_REVOKED));
    }

    @Test
    public void theObservationServiceAnswersSnapshotsAlertsSpecsAndTraces() throws Exception {
        linkAndLogIn();
        FleetObservationService observation = plane.observation();
        int slot = plane.slotOfAccount("alice");
        SessionTelemetrySnapshot snapshot = observation.snapshotOfSlot(slot);
        assertEquals(LoginState.IN_GAME, snapshot.loginState());
        assertEquals(slot, snapshot.slot());

        // Drops the connection of whichever of the three slot sessions holds alice; any slot
        // number other than 1 or 2 goes to the third.
        if (slot == 1) s1.GameCanvas.dropConnection();
        else if (slot == 2) s2.GameCanvas.dropConnection();
        else s3.GameCanvas.dropConnection();
        GlHost.await("the disconnected alert", 5_000L, () -> observation.activeAlerts().stream()
                .anyMatch(a -> a.slot() == slot && a.cause() == AlertCause.DISCONNECTED));
        // The locked disconnected rule asks the slot back in.
        GlHost.await("alice back in the game", 30_000L, () -> inGame("alice"));
        // That reconnect is the only RULE event logged for alice's slot.
        List<FleetEvent> trace = observation.queryEvents(
                FleetTraceQuery.Filter.builder().slot(slot).kind(FleetEvent.Kind.RULE).build());
        assertEquals(1, trace.size());

        // One command spec per AutoCommandType value.
        assertEquals(AutoCommandType.values().length, observation.commandSpecs().size());
        // Agent-origin LOGOUT and config patches need confirmation, while GO_VILLAGE does not.
        assertTrue(observation.requiresAgentConfirmation(AutoCommandType.LOGOUT));
        assertFalse(observation.requiresAgentConfirmation(AutoCommandType.GO_VILLAGE));
        assertTrue(observation.requiresAgentConfirmationForPatch());
    }
}

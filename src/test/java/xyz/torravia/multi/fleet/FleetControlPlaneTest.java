/*
 * Runs FleetControlPlane over a StagedSessionHostKernel, a desktop vault and a
 * FleetWebServiceStandIn server started for each test, with both link endpoint properties set to
 * that server's URL. setUp signs in web user u1 with a pack. The plane, once started, loads the
 * stored config document, seeds defaults, pushes them back and polls fleet status. The tests cover
 * that flow, device linking by code, push conflicts, back-to-back edits, schedule firing under a
 * clock the test moves, and rule templates. Work happens off the test thread, so most checks wait
 * through await.
 */
package xyz.torravia.multi.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.link.DeviceKey;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetConfigSync;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.MasterKeyProvider;

/** The control plane over the real kernel and the fleet web service stand-in. */
public class FleetControlPlaneTest {
    /**
     * Holds one pool, p1, with alice as LEADER and bob as MEMBER; tests store it on the server as
     * another device's copy.
     */
    static final String POOL_DOC = "{\"pools\":[{\"id\":\"p1\",\"name\":\"Pool 1\",\"slots\":["
            + "{\"account\":\"alice\",\"role\":\"LEADER\"},{\"account\":\"bob\",\"role\":\"MEMBER\"}]}]}";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Each test gets a fresh server, vault, kernel and data folder, and plane stays null until a
     * test starts it.
     */
    FleetWebServiceStandIn server;
    DesktopVaultCredentialStore vault;
    StagedSessionHostKernel kernel;
    FleetControlPlane plane;
    Path dataDir;

    @Before public void setUp() throws Exception {
        server = FleetWebServiceStandIn.start();
        // Both link endpoint properties point at this server until tearDown clears them.
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        System.setProperty(LinkEndpoint.BASE_PROPERTY, server.baseUrl());
        server.addWebUser("u1", "alice@example.com", 10, 2);
        // The pack expires one day (86,400,000 ms) from now; its 4 is read back later as
        // slotsTotal.
        server.addPack("u1", 4, System.currentTimeMillis() + 86_400_000L);
        server.signIn("u1");
        // One random master key per test; the vault gets a clone on each request, so nothing done
        // to a returned array alters key.
        byte[] key = MasterKeyProvider.randomKey();
        dataDir = tmp.newFolder("data").toPath();
        vault = new DesktopVaultCredentialStore(tmp.newFolder("vault").toPath(), () -> key.clone());
        // The vault is installed for the whole host and removed again in tearDown.
        HostVaults.install(vault);
        kernel = new StagedSessionHostKernel(dataDir, System::currentTimeMillis);
    }

    @After public void tearDown() {
        // The plane is closed before the kernel is disposed and the server closed; tests that
        // never start a plane leave it null.
        if (plane != null) plane.close();
        kernel.dispose();
        server.close();
        HostVaults.clear();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
        System.clearProperty(LinkEndpoint.BASE_PROPERTY);
    }

    private FleetControlPlane startPlane() {
        plane = new FleetControlPlane(kernel, dataDir, HostEndpointSettings.current(), vault,
                System::currentTimeMillis).start();
        return plane;
    }

    /** A device key the stand-in already knows under {@code dev-1}, as after an earlier link. */
    private void linkedBefore() throws LinkException {
        // The key is loaded or created in the vault, bound to dev-1, and its public key registered
        // for u1, so a plane started afterwards finds a linked device.
        DeviceKey key = DeviceKey.loadOrCreate(vault);
        key.bindKeyId("dev-1");
        server.registerDeviceKey("u1", "dev-1", key.publicKey());
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    private static int confirm(String code) throws Exception {
        // Returns the HTTP status of a GET on the confirm page for code, as a browser confirming
        // on the web would get it.
        return new UrlConnectionLinkHttp().send("GET", LinkEndpoint.production().confirmPage(code), null, null).status();
    }

    @Test
    public void startLoadsTheDocumentSeedsDefaultsAndPollsFleetStatus() throws Exception {
        // The server holds this document before the plane starts, so the seeded push lands as
        // revision 2.
        server.putConfig("u1", "other", POOL_DOC);
        linkedBefore();
        FleetConfigSync sync = startPlane().linkServices().configSync();
        // The loaded document is published before the defaults are seeded and the pool grouped.
        await("the pool in its group", () -> plane.topology().snapshot().groupOfPool("p1") != null
                && plane.topology().snapshot().poolOfAccount("bob") != null);
        TopologySnapshot top = plane.topology().snapshot();
        assertEquals("Pool 1", top.poolOfAccount("alice").name());
        // Seeding added every default profile to the loaded document.
        assertEquals(AutoDefaults.defaultProfiles().size(), top.profiles().size());
        assertNotNull(top.groupOfPool("p1"));
        // The seeded topology goes back to the server as the next revision.
        await("the seeded push", () -> sync.current().revision() == 2);

        // refresh asks for fleet status; the masked email and the 4 slots come from setUp.
        plane.refresh();
        await("the fleet status", () -> plane.fleetStatus() != null);
        assertEquals("a***@example.com", plane.fleetStatus().emailMasked());
        assertEquals(4, plane.fleetStatus().slotsTotal());
    }

    @Test
    public void aLinkConfirmedOnTheWebBindsTheKeyAndAWrongCodeIsRefused() throws Exception {
        startPlane();
        // Without linkedBefore the vault has no bound key id, so the plane starts unlinked.
        assertFalse(plane.linkStatus().linked());
        long identity = plane.linkIdentityVersion();
        AtomicReference<DeviceLinkClient.Session> linked = new AtomicReference<>();
        DeviceLinkClient.Session session = plane.startLink("CODE1234", new DeviceLinkClient.Listener() {
            @Override public void onLinked(DeviceLinkClient.Session s) {
                linked.set(s);
            }
        });
        // The session must reach PENDING and hold a verification code before a confirm can match
        // it.
        await("the pending session", () -> session.state() == DeviceLinkClient.Session.State.PENDING);
        assertNotNull(session.verificationCode());

        // A wrong code gets 404, and after two poll intervals the session is still pending with no
        // key id bound.
        assertEquals(404, confirm("WRONG123"));
        Thread.sleep(2 * DeviceLinkClient.POLL_MS);
        assertEquals(DeviceLinkClient.Session.State.PENDING, session.state());
        assertNull(DeviceKey.load(vault).keyId());

        // The right code binds a valid key id, hands the same session to the listener, marks the
        // plane linked and raises its link identity version.
        assertEquals(200, confirm("CODE1234"));
        await("the link", () -> linked.get() == session);
        assertNotNull(DeviceKey.validId(DeviceKey.load(vault).keyId()));
        assertTrue(plane.linkStatus().linked());
        assertTrue(plane.linkIdentityVersion() > identity);
        assertEquals("a***@example.com", plane.deviceOwnerEmail());
    }

    @Test
    public void aLostPushIsRecordedThenKeepingLocalOrTakingTheirsSettlesIt() throws Exception {
        server.putConfig("u1", "other", POOL_DOC);
        linkedBefore();
        FleetConfigSync sync = startPlane().linkServices().configSync();
        await("the seeded push", () -> sync.current().revision() == 2);

        // Another device stores a newer copy; this device's next push loses to it.
        server.putConfig("u1", "other", POOL_DOC.replace("Pool 1", "Theirs"));
        plane.topology().putPool(new FleetPool("p2", "Mine", null, null, null));
        await("the conflict", () -> plane.configConflict() != null);
        assertTrue(sync.current().conflicted());
        // The other device's copy took revision 3, which is what the conflict shows as theirs.
        assertEquals(3, plane.configConflict().theirs().revision());

        // true keeps the local topology: it is pushed as revision 4 and keeps both p1 and p2.
        plane.resolveConfigConflict(true);
        await("the local push", () -> sync.current().revision() == 4);
        assertNull(plane.configConflict());
        assertFalse(sync.current().pending());
        assertEquals(2, plane.topology().snapshot().pools().size());

        server.putConfig("u1", "other", POOL_DOC.replace("Pool 1", "Theirs"));
        plane.topology().putPool(new FleetPool("p3", "Mine too", null, null, null));
        await("the second conflict", () -> plane.configConflict() != null);
        // false takes the server's copy instead, leaving only its single pool under the name
        // Theirs.
        plane.resolveConfigConflict(false);
        await("their topology", () -> plane.topology().snapshot().poolOfAccount("alice").name().equals("Theirs"));
        assertNull(plane.configConflict());
        assertEquals(1, plane.topology().snapshot().pools().size());
    }

    @Test
    public void twoQuickEditsBothReachTheServerAndNoConflictIsRecorded() throws Exception {
        server.putConfig("u1", "other", POOL_DOC);
        linkedBefore();
        FleetConfigSync sync = startPlane().linkServices().configSync();
        await("the seeded push", () -> sync.current().revision() == 2);
        plane.refresh();
        await("the fleet status", () -> plane.fleetStatus() != null);

        // The stand-in answers nothing while its lock is held: the second edit comes while the
        // first push is on its way.
        synchronized (server) {
            plane.topology().putPool(new FleetPool("p2", "Mine", null, null, null));
            // The first push stays pending while the server is held, so the second edit lands
            // during it.
            await("the first push", () -> sync.current().pending());
            plane.topology().putPool(new FleetPool("p3", "Mine too", null, null, null));
        }
        // The wait ends on a conflict, or once nothing is pending and the stored document holds
        // the second edit; the asserts then require no conflict and both edits.
        await("the edits stored or a conflict", () -> plane.configConflict() != null
                || !sync.current().pending() && sync.current().docJson().contains("Mine too"));
        assertNull(plane.configConflict());
        assertTrue(sync.current().docJson().contains("\"Mine\""));
    }

    @Test
    public void aBlockStartsOnceAndEndsWhenItsWindowCloses() {
        ZoneId zone = ZoneId.systemDefault();
        // The clock starts at 10:00 local time, which is minute 600 of the day.
        AtomicLong clock = new AtomicLong(ZonedDateTime.of(2026, 3, 1, 10, 0, 0, 0, zone).toInstant().toEpochMilli());
        plane = new FleetControlPlane(kernel, dataDir, HostEndpointSettings.current(), vault, clock::get).start();
        // A PAUSE_AUTO block from minute 600 to 630, that is 10:00 to 10:30.
        ScheduleBlock block = AutoDefaults.createScheduleBlock("b1", 600, 630, ScheduleAction.PAUSE_AUTO, null, null);
        plane.topology().putPool(new FleetPool("p1", "Pool 1", null, null, new Schedule(Collections.singletonList(block))));
        // Ticks at 10:00, 10:01 and 10:30: the first starts the block, the second is still inside
        // and fires nothing, and the third reaches the exclusive end.
        plane.tickSchedules();
        clock.addAndGet(60_000L);
        plane.tickSchedules();
        clock.addAndGet(29 * 60_000L);
        plane.tickSchedules();
        List<String> names = new ArrayList<>();
        // Only SCHEDULE events are read back, in order, as name and reason.
        for (FleetEvent e : plane.observation().queryEvents(
                FleetTraceQuery.Filter.builder().kind(FleetEvent.Kind.SCHEDULE).build())) {
            names.add(e.name() + " " + e.reason());
        }
        assertEquals(Arrays.asList("schedule.fire start", "schedule.fire end"), names);
    }

    @Test
    public void aTemplateRuleReplacesTheSeededRuleOfItsId() {
        startPlane();
        // The plane starts with no stored document, yet it seeds a group whose first rule shares
        // the BAG_FULL_SELL template's id.
        FleetGroup seeded = plane.topology().snapshot().groups().get(0);
        int rules = seeded.rules().size();
        ReactiveRule template = AutoDefaults.ruleFromTemplate(RuleTemplate.BAG_FULL_SELL);
        assertEquals(template.id(), seeded.rules().get(0).id());

        // A rule with an existing id replaces that rule in place, so the count stays the same and
        // the name becomes the template's, while a new id is appended.
        assertTrue(plane.addRule(seeded.id(), template));
        FleetGroup group = plane.topology().snapshot().groups().get(0);
        assertEquals(rules, group.rules().size());
        assertEquals(template.name(), group.rules().get(0).name());
        assertTrue(plane.addRule(seeded.id(), AutoDefaults.ruleFromTemplate(RuleTemplate.PK_RETURN_VILLAGE)));
        assertEquals(rules + 1, plane.topology().snapshot().groups().get(0).rules().size());
    }
}

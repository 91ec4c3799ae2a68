/*
 * Checks the rules the session kernel keeps, driving it through a GlHost fixture: a refused
 * command or config patch gives a reason and leaves the config untouched, one account logs in at
 * most once and a rejected saved token is reported rather than retried, patched settings survive a
 * restart through the slot's record store, and alerts and telemetry follow the game state. Each
 * test starts its own fixture in f and the After method stops it. A test that stops the fixture
 * midway must either reassign f or set it to null so that teardown does not act on it a second
 * time.
 */
package xyz.torravia.multi.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.fleet.AutoKeys;

/** The rules and error paths the kernel's jobs rest on. */
public class KernelRulesTest {

    /**
     * The current test's fixture. It is null until a test starts one, and a test that has already
     * stopped it sets it back to null.
     */
    private GlHost.Fixture f;

    @After
    public void stop() {
        // The guard covers a test that failed before it created a fixture and a test that stopped
        // and cleared its own fixture.
        if (f != null) {
            f.stop();
        }
    }

    /**
     * Builds SEND_CHAT arguments for the WORLD channel. The LinkedHashMap keeps channel ahead of
     * text in iteration order.
     */
    private static Map<String, String> chat(String text) {
        Map<String, String> args = new LinkedHashMap<>();
        args.put("channel", "WORLD");
        args.put("text", text);
        return args;
    }

    @Test
    public void refusedCommandsAndPatchesSayWhyAndChangeNothing() throws Exception {
        f = new GlHost.Fixture(GlHost.start("refusals", 0L, 10_000L, 1));
        f.loggedIn(1);

        // Only slot 1 has logged in, so a command for slot 3 comes back REJECTED_INVALID with a
        // reason text instead of throwing.
        CommandAck closed = f.command("closed", 3, AutoCommandType.STOP_AUTO, CommandOrigin.USER, null);
        assertEquals(AckStatus.REJECTED_INVALID, closed.status());
        assertEquals("slot is not open", closed.message());
        // Empty chat text is refused before anything is sent.
        CommandAck empty = f.command("empty", 1, AutoCommandType.SEND_CHAT, CommandOrigin.USER, chat(""));
        assertEquals(AckStatus.REJECTED_INVALID, empty.status());
        assertEquals("Tin nhắn trống", empty.message());
        // Records how many messages were already sent, so the chat's own message can be read at
        // that index whatever earlier login traffic added to the list.
        int sent = s1.Session_ME.gI().sent.size();
        assertEquals(AckStatus.APPLIED,
                f.command("hello", 1, AutoCommandType.SEND_CHAT, CommandOrigin.USER, chat("xin chao")).status());
        // The applied chat produces exactly one chatGlobal message whose only field is the text.
        s1.Message message = s1.Session_ME.gI().sent.get(sent);
        assertEquals("chatGlobal", message.command);
        assertEquals(Collections.singletonList("xin chao"), message.fields);

        // The config state appears only after login completes, so the test polls for up to 3 s
        // before reading the revision.
        GlHost.await("config state", 3_000L, () -> f.kernel.configState(1) != null);
        long revision = f.kernel.configState(1).revision();
        // A patch from CommandOrigin.AGENT that changes CAVE_AT is held back with
        // REJECTED_NEEDS_CONFIRMATION. The revision assertion below shows it changed nothing.
        f.kernel.submit(new AutoConfigPatch("agent", 1, revision, Collections.singletonMap(AutoKeys.CAVE_AT, (Object) "20:00"),
                CommandOrigin.AGENT, "test"));
        assertEquals(AckStatus.REJECTED_NEEDS_CONFIRMATION, f.heard.ack("agent").status());
        // A valid HP_PERCENT of 90 is paired with an impossible time of 25:00. The whole patch is
        // refused, so the revision stays the same and HP_PERCENT keeps its 0, which means nothing
        // is applied partly.
        Map<String, Object> bad = new LinkedHashMap<>();
        bad.put(AutoKeys.HP_PERCENT, 90);
        bad.put(AutoKeys.CAVE_AT, "25:00");
        f.kernel.submit(new AutoConfigPatch("bad", 1, revision, bad));
        assertEquals(AckStatus.REJECTED_INVALID, f.heard.ack("bad").status());
        assertEquals(revision, f.kernel.configState(1).revision());
        assertEquals(0, f.kernel.configState(1).values().get(AutoKeys.HP_PERCENT));
    }

    @Test
    public void oneLoginPerAccountAndAnInvalidTokenIsNotRetried() throws Exception {
        Path dir = GlHost.dir("accounts");
        f = new GlHost.Fixture(GlHost.start(dir, 0L, 10_000L, 3));
        AtomicReference<int[]> acked = new AtomicReference<>();
        // Two tickets in one plan name the same account hero1. The batch acknowledgement lists
        // both first arguments in submission order, {2, 1}, but only one login, on slot 1,
        // completes.
        f.kernel.coordinator().submit(new LoginPlan(Arrays.asList(
                LoginPlan.Request.ticket(2, 2, "hero1", "b"),
                LoginPlan.Request.ticket(1, 1, "hero1", "a")), acked::set));
        GlHost.await("the batch acknowledged", 10_000L, () -> acked.get() != null);
        assertArrayEquals(new int[] {2, 1}, acked.get());
        assertEquals(Collections.singletonList("1:OK"), f.events("login.slot.complete"));

        // A later request for hero1 while it is still claimed is skipped as DUPLICATE rather than
        // queued.
        f.kernel.coordinator().submit(new LoginPlan(Collections.singletonList(
                LoginPlan.Request.ticket(3, 3, "hero1", "c")), null));
        GlHost.await("the claimed account skipped", 5_000L, () -> !f.events("login.batch.skipped").isEmpty());
        assertEquals(Collections.singletonList("3:DUPLICATE"), f.events("login.batch.skipped"));

        // Places a saved token file that was never issued into slot 2's record store, so the
        // savedToken login against it fails and is reported as EXPIRED.
        Path rms = Files.createDirectories(dir.resolve("slot-2").resolve("rms"));
        Files.write(rms.resolve("token.hero9"), "not-issued".getBytes(StandardCharsets.UTF_8));
        f.kernel.coordinator().submit(new LoginPlan(Collections.singletonList(
                LoginPlan.Request.savedToken(4, 2, "hero9")), null));
        GlHost.await("the token login reported", 5_000L, () -> !f.events("login.batch.failed").isEmpty());
        assertEquals(Collections.singletonList("2:EXPIRED"), f.events("login.batch.failed"));
        // The skipped duplicate never reaches a slot start. Only slots 1 and 2 started.
        assertEquals(Arrays.asList("1:OK", "2:OK"), f.events("login.slot.start"));
        // The failed token login leaves slot 2 with a SLOT_REVOKED alert, which the test polls
        // for.
        GlHost.await("SLOT_REVOKED raised", 3_000L, () -> f.raised(2, AlertCause.SLOT_REVOKED, true));
    }

    @Test
    public void patchedSettingsComeBackAtTheNextLoginFromTheSlotsRecordStore() throws Exception {
        Path dir = GlHost.dir("settings");
        f = new GlHost.Fixture(GlHost.start(dir, 0L, 10_000L, 1));
        f.loggedIn(3);
        GlHost.await("config state", 3_000L, () -> f.kernel.configState(3) != null);
        Map<String, Object> changes = new LinkedHashMap<>();
        // Mixes an int and an int[] so that both kinds of value must be written to the record
        // store and read back.
        changes.put(AutoKeys.HP_PERCENT, 65);
        changes.put(AutoKeys.LOOT_TEMPLATE_IDS, new int[] {7, 9});
        f.kernel.submit(new AutoConfigPatch("p", 3, f.kernel.configState(3).revision(), changes));
        assertEquals(AckStatus.APPLIED, f.heard.ack("p").status());
        // Stops the first host so that the second one, on the same dir, can only learn the values
        // from what was persisted.
        f.stop();

        // Reassigning f makes teardown stop the second host.
        f = new GlHost.Fixture(GlHost.start(dir, 0L, 10_000L, 1));
        f.loggedIn(3);
        GlHost.await("config state", 3_000L, () -> f.kernel.configState(3) != null);
        assertEquals(65, f.kernel.configState(3).values().get(AutoKeys.HP_PERCENT));
        // The int[] comes back as an array of equal contents, not as some other list type.
        assertArrayEquals(new int[] {7, 9}, (int[]) f.kernel.configState(3).values().get(AutoKeys.LOOT_TEMPLATE_IDS));
    }

    @Test
    public void alertsFollowTheReadingsAndTelemetryRecordsThem() throws Exception {
        Path dir = GlHost.dir("alerts");
        f = new GlHost.Fixture(GlHost.start(dir, 0L, 10_000L, 1));
        f.loggedIn(2);
        GlHost.onGl(() -> {
            s2.GameScr.Item[] bag = s2.Char.getMyChar().arrItemBag;
            // Fills every empty bag cell except the last with a distinct item, so the bag becomes
            // nearly full without being full.
            for (int i = 0; i < bag.length - 1; i++) {
                if (bag[i] == null) {
                    bag[i] = new s2.GameScr.Item();
                    bag[i].templateId = 100 + i;
                    bag[i].quantity = 1;
                }
            }
        });
        GlHost.await("BAG_NEARLY_FULL raised", 3_000L, () -> f.raised(2, AlertCause.BAG_NEARLY_FULL, true));
        // Selling the trash frees cells, and the alert then clears. raised(..., false) polls for
        // the cleared state.
        assertEquals(AckStatus.APPLIED,
                f.command("sell", 2, AutoCommandType.SELL_TRASH_NOW, CommandOrigin.USER, null).status());
        GlHost.await("BAG_NEARLY_FULL cleared", 3_000L, () -> f.raised(2, AlertCause.BAG_NEARLY_FULL, false));

        GlHost.await("config state", 3_000L, () -> f.kernel.configState(2) != null);
        // HP handling has to be enabled for a missing potion to count as an alert.
        f.kernel.submit(new AutoConfigPatch("hp", 2, f.kernel.configState(2).revision(),
                Collections.singletonMap(AutoKeys.HP_ENABLED, (Object) true)));
        assertEquals(AckStatus.APPLIED, f.heard.ack("hp").status());
        // Emptying the first bag cell must leave the hero without a potion, which raises
        // NO_POTION.
        GlHost.onGl(() -> s2.Char.getMyChar().arrItemBag[0] = null);
        GlHost.await("NO_POTION raised", 3_000L, () -> f.raised(2, AlertCause.NO_POTION, true));
        // The kernel-wide activeAlerts list also carries the slot's alert.
        assertTrue(f.kernel.activeAlerts().stream().anyMatch(a -> a.cause() == AlertCause.NO_POTION));

        // Focusing slot 2 and waiting for a frame makes sure a stageFrame event exists before
        // shutdown.
        f.kernel.focus(2);
        GlHost.await("a frame of the hero", 3_000L, () -> f.kernel.frame(2) != null);
        // Stopping the host completes the telemetry file before it is read. f is set to null so
        // that teardown does not stop the host again.
        f.stop();
        f = null;
        String telemetry = new String(Files.readAllBytes(dir.resolve(StagedSessionHostKernel.TELEMETRY_FILE)),
                StandardCharsets.UTF_8);
        // Each event name must appear as the JSON value of an "event" key in the telemetry text.
        for (String event : new String[] {"\"commandApplied\"", "\"alert\"", "\"sessionTelemetry\"", "\"stageFrame\""}) {
            assertTrue(event, telemetry.contains("\"event\":" + event));
        }
        assertTrue(telemetry.contains("\"cause\":\"BAG_NEARLY_FULL\""));
    }
}

/*
 * Checks the built-in defaults and the schedule types. AutoDefaults.seedIfEmpty fills a topology
 * once with profiles, a grouped pool with a schedule and rules, and role presets, keeping what the
 * user already set. Schedule actions and rule templates build blocks and rules that read back as
 * what built them, and enablesRisky reacts only to Boolean true. ScheduleBlock windows are minute
 * ranges with an exclusive end that may wrap past midnight, and Schedule parses and formats HH:mm.
 */
package xyz.torravia.multi.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

public class AutoDefaultsTest {

    @Test
    public void seedFillsAnEmptyCatalogOnceAndKeepsWhatTheUserSet() {
        FleetTopology topology = new FleetTopology();
        topology.putPool(new FleetPool("A", "A", Collections.singletonList(new PoolSlot("a1", PartyRole.LEADER)), null, null));
        // A user's LEADER preset and an agent's override exist before seeding and must survive it.
        topology.setRolePreset(PartyRole.LEADER, Collections.singletonMap("hunt.group", (Object) false));
        topology.setAccountOverride("c1", "loot.all", true, OverrideEntry.Origin.AGENT);

        // Seeding adds eight profiles and puts pool A in a group with the PROFILE_UP_YEN profile,
        // two schedule blocks and three rules.
        assertTrue(AutoDefaults.seedIfEmpty(topology));
        TopologySnapshot s = topology.snapshot();
        assertEquals(8, s.profiles().size());
        FleetGroup g1 = s.groupOfPool("A");
        assertEquals(AutoDefaults.PROFILE_UP_YEN, g1.profileId());
        assertEquals(2, g1.schedule().blocks().size());
        assertEquals(3, g1.rules().size());
        // The existing LEADER value stays false, while the QUAT preset is filled with an HP
        // percent of 60.
        assertEquals(false, s.rolePreset(PartyRole.LEADER).get("hunt.group"));
        assertEquals(60, s.rolePreset(PartyRole.QUAT).get("vital.hp.percent"));
        assertEquals(OverrideEntry.Origin.AGENT, s.overridesOf("c1").get("loot.all").origin());

        long version = topology.version();
        // A second seed, or a null topology, returns false and changes nothing, so the version
        // stays put.
        assertFalse(AutoDefaults.seedIfEmpty(topology));
        assertFalse(AutoDefaults.seedIfEmpty(null));
        assertEquals(version, topology.version());
    }

    @Test
    public void everyScheduleActionReadsBackAsItself() {
        for (ScheduleAction action : ScheduleAction.values()) {
            // Each action, built into a block with the boss-hunt profile and a blank label, infers
            // back to the same action.
            ScheduleBlock block = AutoDefaults.createScheduleBlock("b", 60, 120, action, AutoDefaults.PROFILE_BOSS_HUNT, " ");
            assertEquals(action, AutoDefaults.inferScheduleAction(block));
        }
        // PAUSE_AUTO drops the given profile id and ends the block with a RESUME_AUTO command.
        ScheduleBlock pause = AutoDefaults.createScheduleBlock("p", 60, 120, ScheduleAction.PAUSE_AUTO, "x", null);
        assertNull(pause.profileId());
        assertEquals(AutoCommandType.RESUME_AUTO, pause.onEnd().get(0).type());
        // A null action means APPLY_PROFILE; an empty profile id falls back to PROFILE_UP_YEN, and
        // the label is trimmed.
        ScheduleBlock apply = AutoDefaults.createScheduleBlock("a", 60, 120, null, "", " Sáng ");
        assertEquals(AutoDefaults.PROFILE_UP_YEN, apply.profileId());
        assertEquals("Sáng", apply.label());
        assertEquals(ScheduleAction.APPLY_PROFILE, AutoDefaults.inferScheduleAction(null));
    }

    @Test
    public void templatesBuildTheirRulesAndRiskIsOnlyBooleanTrue() {
        // A null template gives the bag-full rule.
        assertEquals("bag-full", AutoDefaults.ruleFromTemplate(null).id());
        ReactiveRule reconnect = AutoDefaults.ruleFromTemplate(RuleTemplate.DISCONNECT_RECONNECT);
        // The reconnect rule is locked, fires on the DISCONNECTED cause and reconnects as its
        // first action.
        assertTrue(reconnect.locked());
        assertEquals(AlertCause.DISCONNECTED, reconnect.trigger().cause());
        assertEquals(RuleAction.Kind.RECONNECT, reconnect.actions().get(0).kind());
        ReactiveRule lowMp = AutoDefaults.ruleFromTemplate(RuleTemplate.LOW_MP_PAUSE);
        assertEquals(RuleTrigger.Metric.MP_PERCENT, lowMp.trigger().metric());
        // LOW_MP_PAUSE fires on MP percent with a threshold of 5.
        assertEquals(5, lowMp.trigger().threshold());
        assertEquals(2, AutoDefaults.ruleFromTemplate(RuleTemplate.PK_RETURN_VILLAGE).actions().size());
        assertEquals(AlertCause.DEATH_LOOP, AutoDefaults.ruleFromTemplate(RuleTemplate.DEATH_LOOP_PAUSE).trigger().cause());

        Map<String, Object> values = new HashMap<>();
        // The string true does not count: only a Boolean true marks a profile risky, and a null
        // map is not risky.
        values.put("pvp.autoPkAm", "true");
        assertFalse(AutoDefaults.enablesRisky(values));
        assertFalse(AutoDefaults.enablesRisky(null));
        int risky = 0;
        // Among the default profiles exactly one is risky, and it is PROFILE_PK_AM.
        for (ConfigProfile profile : AutoDefaults.defaultProfiles()) {
            if (AutoDefaults.enablesRisky(profile.values())) {
                risky++;
                assertEquals(AutoDefaults.PROFILE_PK_AM, profile.id());
            }
        }
        assertEquals(1, risky);
    }

    @Test
    public void blocksAreActiveInTheirWindowIncludingPastMidnight() {
        // 480 to 1020 is 08:00 to 17:00; the start minute is inside the window and the end minute
        // is not.
        ScheduleBlock day = new ScheduleBlock("d", "", 480, 1020, null, null, null);
        assertTrue(day.activeAt(480));
        assertFalse(day.activeAt(1020));
        // A start after the end wraps: 1380 to 360 covers 23:00 to 06:00, so 1400 (23:20) and 100
        // (01:40) are inside, while 360 (06:00) and 720 (12:00) are not.
        ScheduleBlock night = new ScheduleBlock("n", null, 1380, 360, null, null, null);
        assertTrue(night.activeAt(1400));
        assertTrue(night.activeAt(100));
        assertFalse(night.activeAt(360));
        assertFalse(night.activeAt(720));

        Schedule defaults = AutoDefaults.defaultSchedule();
        // The second default block runs up to midnight: 23:59 is inside and 00:00 is its exclusive
        // end.
        ScheduleBlock farmNight = defaults.blocks().get(1);
        assertTrue(farmNight.activeAt(Schedule.parseMinutes("23:59")));
        assertFalse(farmNight.activeAt(Schedule.parseMinutes("00:00")));
        // No default block covers 20:30.
        for (ScheduleBlock b : defaults.blocks()) {
            assertFalse(b.activeAt(Schedule.parseMinutes("20:30")));
        }
    }

    @Test
    public void minutesParseAndFormatAndBadBlocksAreRefused() {
        // Parsing needs two-digit HH:mm: 09:05 gives 9 * 60 + 5 = 545, while 9:05, 24:00, 12:6x
        // and null all give -1.
        assertEquals(545, Schedule.parseMinutes("09:05"));
        assertEquals(-1, Schedule.parseMinutes("9:05"));
        assertEquals(-1, Schedule.parseMinutes("24:00"));
        assertEquals(-1, Schedule.parseMinutes("12:6x"));
        assertEquals(-1, Schedule.parseMinutes(null));
        // Formatting wraps the minute into one day: -1 becomes 1439, shown as 23:59; 754 is 12:34,
        // and 1440 is 00:00.
        assertEquals("23:59", Schedule.formatMinutes(-1));
        assertEquals("12:34", Schedule.formatMinutes(754));
        assertEquals("00:00", Schedule.formatMinutes(1440));
        // A block whose start equals its end, or whose end is 1440, is refused.
        assertRefused(() -> new ScheduleBlock("x", "", 600, 600, null, null, null));
        assertRefused(() -> new ScheduleBlock("x", "", 0, 1440, null, null, null));
        ScheduleBlock b = new ScheduleBlock("x", "", 0, 60, null, null, null);
        // A schedule holding the same block twice is refused, and a null list makes an empty
        // schedule.
        assertRefused(() -> new Schedule(java.util.Arrays.asList(b, b)));
        assertTrue(new Schedule(null).isEmpty());
    }

    private static void assertRefused(Runnable r) {
        // Returns once IllegalArgumentException is caught; a normal finish fails the test.
        try {
            r.run();
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("expected IllegalArgumentException");
    }
}

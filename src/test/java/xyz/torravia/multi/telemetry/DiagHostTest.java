/*
 * Checks how diagnostic host facts become a block of key=value lines. DiagHostFields.render
 * filters and orders a fact map under a byte budget. DiagFleetEvents keeps a per-slot ring of
 * recent event names and outcomes. DiagHostSource combines the two: it overrides the slot fact
 * with its own slot and adds a fleetEvents line only for one edition value. Each test starts from
 * a fresh map built by facts(), so changes made in one test never reach another.
 */
package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import xyz.torravia.multi.control.FleetEvent;

public class DiagHostTest {
    /**
     * The insertion order here differs from the rendered order, which shows that render imposes
     * its own key order. The unknown key never appears in the expected output.
     */
    private static Map<String, Object> facts() {
        Map<String, Object> facts = new LinkedHashMap<>();
        facts.put("sessions", 3);
        facts.put("env", "staging");
        facts.put("os", "linux");
        facts.put("edition", "fleet36");
        facts.put("appVersion", "1.4.2");
        facts.put("osVersion", "6.1");
        facts.put("unknown", "x");
        return facts;
    }

    @Test
    public void rendersKnownKeysInOrderAndDropsSensitiveOrBadValues() {
        Map<String, Object> facts = facts();
        // Each change below is expected to drop its line. os, osVersion and appVersion vanish, and
        // slot is not rendered from facts, which leaves only edition, env and sessions.
        facts.put("os", "MacOS");
        facts.put("osVersion", "10.0.0.1");           // looks like an address
        facts.put("appVersion", "token=abc");
        facts.put("slot", 37);
        assertEquals("edition=fleet36\nenv=staging\nsessions=3\n", DiagHostFields.render(facts, 1000));
    }

    @Test
    public void dropsWholeLinesFromTheEndPastTheByteBudget() {
        String all = DiagHostFields.render(facts(), 1000);
        assertEquals("edition=fleet36\nappVersion=1.4.2\nos=linux\nosVersion=6.1\nenv=staging\nsessions=3\n", all);
        // The lines weigh 16, 17, 9, 13, 12 and 11 bytes. A budget of 33 holds exactly the first
        // two (16 + 17), so lines are cut whole from the end, never truncated.
        assertEquals("edition=fleet36\nappVersion=1.4.2\n", DiagHostFields.render(facts(), 33));
        // The first line alone needs 16 bytes, so a budget of 15 leaves nothing.
        assertEquals("", DiagHostFields.render(facts(), 15));
    }

    private static FleetEvent event(String name, String outcome, int slot) {
        return FleetEvent.builder().kind(FleetEvent.Kind.COMMAND).name(name).outcome(outcome).slot(slot).build();
    }

    @Test
    public void fleetEventRingKeepsTheLastEntriesPerSlot() {
        DiagFleetEvents ring = new DiagFleetEvents(2);
        // This records MAX_ENTRIES + 2 events for slot 1, and only the first two are FAILED. A
        // ring keeping the last MAX_ENTRIES entries therefore evicts both failures.
        for (int i = 0; i < DiagFleetEvents.MAX_ENTRIES + 2; i++) {
            ring.record(event("kernel.slot.open", i < 2 ? "FAILED" : "OK", 1));
        }
        // Only kernel.stage.set survives in recent(2), so the not.listed event recorded for slot 2
        // is not kept.
        ring.record(event("not.listed", "OK", 2));
        ring.record(event("alert.raised", "OK", 3));
        ring.record(event("kernel.stage.set", "APPLIED", 2));
        String slot1 = ring.recent(1);
        // Splitting on ';' yields exactly MAX_ENTRIES pieces because String.split drops the empty
        // piece after the trailing separator.
        assertEquals(DiagFleetEvents.MAX_ENTRIES, slot1.split(";").length);
        assertEquals(-1, slot1.indexOf("FAILED"));
        assertEquals("kernel.stage.set:APPLIED;", ring.recent(2));
        // reset clears only the given slot's entries.
        ring.reset(2);
        assertEquals("", ring.recent(2));
    }

    @Test
    public void hostSourceInjectsItsSlotAndFleetEventsForFleet36Only() {
        DiagFleetEvents ring = new DiagFleetEvents(4);
        ring.record(event("kernel.slot.open", "OK", 4));
        // The WEIRD outcome is expected to be left out of fleetEvents, while kernel.slot.open:OK
        // is kept.
        ring.record(event("kernel.slot.close", "WEIRD", 4));
        Map<String, Object> facts = facts();
        facts.put("slot", 1);
        // The source's own slot 4 replaces the fact value 1. ring::recent supplies the events line
        // for slot 4, which is rendered last.
        DiagHostSource source = new DiagHostSource(4, facts, ring::recent);
        assertEquals("edition=fleet36\nappVersion=1.4.2\nos=linux\nosVersion=6.1\nenv=staging\nslot=4\n"
                + "sessions=3\nfleetEvents=kernel.slot.open:OK;\n", source.host(1000));
        // With edition no longer fleet36, the fleetEvents line is left out entirely.
        facts.put("edition", "x3");
        assertEquals(-1, new DiagHostSource(4, facts, ring::recent).host(1000).indexOf("fleetEvents"));
    }
}

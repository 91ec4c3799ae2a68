/*
 * Checks that TopologyJson writes a TopologySnapshot and reads it back whole, and that documents
 * which are not valid topologies are refused. Writing the read-back snapshot must reproduce the
 * exact same text, which requires every field to survive and the output order to be stable. Spot
 * checks then cover values plain JSON cannot carry directly: int arrays, embedded quotes,
 * non-ASCII text, rule action kinds and override origins.
 */
package xyz.torravia.multi.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.RuleAction;
import xyz.torravia.multi.fleet.RuleTrigger;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.ScheduleCommand;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;

/** The config document FleetConfigSync pulls and pushes is the whole topology. */
public class TopologyJsonTest {

    @Test
    public void aTopologyComesBackFromItsDocumentWhole() throws Exception {
        // The block values mix a boolean, an int, a string with quotes and non-ASCII letters, and
        // an int[], so escaping and the restoring of arrays are all exercised.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("hunt.chief", true);
        values.put("vital.hp.percent", 60);
        values.put("cave.at", "20:00 \"đêm\"");
        values.put("loot.templateIds", new int[] {3, 7});
        Schedule schedule = new Schedule(Arrays.asList(
                new ScheduleBlock("b1", "Đêm", 1320, 0, values,
                        Collections.singletonList(new ScheduleCommand(AutoCommandType.PAUSE_AUTO)),
                        Collections.singletonList(new ScheduleCommand(AutoCommandType.RESUME_AUTO)), "up-yen")));
        // The pool name has leading and trailing spaces, and the exact-text comparison shows they
        // survive the round trip.
        FleetPool pool = new FleetPool("p1", "Pool 1", Arrays.asList(new PoolSlot("alice", PartyRole.LEADER),
                new PoolSlot("bob", PartyRole.QUAT)), "up-do", schedule, " anchor ");
        // The rules are the third default rule, a rule built from the PK_RETURN_VILLAGE template,
        // and a chat rule with a bag-slot trigger. Their indexes 0 and 2 are checked after reading
        // back.
        List<ReactiveRule> rules = Arrays.asList(ReactiveRule.defaults().get(2),
                AutoDefaults.ruleFromTemplate(RuleTemplate.PK_RETURN_VILLAGE),
                new ReactiveRule("chat", null, false, false,
                        RuleTrigger.snapshot(RuleTrigger.Metric.BAG_FREE_SLOTS, RuleTrigger.Comparison.AT_MOST, 2),
                        Collections.singletonList(RuleAction.command(AutoCommandType.SEND_CHAT,
                                Collections.singletonMap("text", "túi đầy"))), null, 0));
        Map<PartyRole, Map<String, Object>> presets = new EnumMap<>(AutoDefaults.defaultRolePresets());
        // An override carries an int[] value and an AGENT origin, and both must come back.
        Map<String, Map<String, OverrideEntry>> overrides = Collections.singletonMap("alice#1",
                Collections.singletonMap("loot.templateIds", new OverrideEntry(new int[] {9}, OverrideEntry.Origin.AGENT)));
        TopologySnapshot top = new TopologySnapshot(
                Collections.singletonList(new FleetGroup("g1", "Nhóm 1", Collections.singletonList("p1"), null,
                        AutoDefaults.defaultSchedule(), rules)),
                Collections.singletonList(pool), AutoDefaults.defaultProfiles(),
                Collections.singletonList(new AccountFilter("f1", "Leaders", Collections.singletonMap("role", "LEADER"))),
                presets, overrides);

        String doc = TopologyJson.write(top);
        TopologySnapshot back = TopologyJson.read(doc);
        // The read-back snapshot must write out to the identical document.
        assertEquals(doc, TopologyJson.write(back));
        ScheduleBlock block = back.pools().get(0).schedule().blocks().get(0);
        assertArrayEquals(new int[] {3, 7}, (int[]) block.values().get("loot.templateIds"));
        assertEquals("20:00 \"đêm\"", block.values().get("cave.at"));
        // The first action of the first rule comes back with kind RECONNECT.
        assertEquals(RuleAction.Kind.RECONNECT, back.groups().get(0).rules().get(0).actions().get(0).kind());
        assertEquals("túi đầy", back.groups().get(0).rules().get(2).actions().get(0).args().get("text"));
        assertEquals(OverrideEntry.Origin.AGENT, back.overridesOf("alice#1").get("loot.templateIds").origin());
    }

    @Test
    public void aDocumentThatIsNoTopologyIsRefused() {
        // The cases are a top level that is not an object, an unknown role CAPTAIN, one account
        // taking two slots in a pool, and a profile holding a devicePassword value. Each must end
        // in a LinkException of kind BAD_RESPONSE and not in any other exception.
        for (String doc : new String[] {
                "[1]",
                "{\"pools\":[{\"id\":\"p1\",\"slots\":[{\"account\":\"a\",\"role\":\"CAPTAIN\"}]}]}",
                "{\"pools\":[{\"id\":\"p1\",\"slots\":[{\"account\":\"a\",\"role\":\"LEADER\"},"
                        + "{\"account\":\"a\",\"role\":\"MEMBER\"}]}]}",
                "{\"profiles\":[{\"id\":\"x\",\"values\":{\"devicePassword\":\"1\"}}]}"}) {
            try {
                TopologyJson.read(doc);
                fail(doc);
            } catch (LinkException e) {
                assertEquals(LinkException.Kind.BAD_RESPONSE, e.kind());
            }
        }
    }
}

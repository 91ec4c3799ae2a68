/*
 * Checks FleetTopology, where each edit publishes a new TopologySnapshot and raises a version. The
 * tests cover putting and removing pools, groups, profiles and filters, with the knock-on effects
 * on accounts, group membership and profile links. They also cover overrides and presets that
 * publish only on a real change, rule toggles, a replace that checks the version, and healing
 * pools left without a group. Listener calls are counted against the version.
 */
package xyz.torravia.multi.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FleetTopologyTest {

    /**
     * Builds a pool named after its id, with the first account as LEADER, the rest as MEMBER, and
     * no schedule.
     */
    private static FleetPool pool(String id, String profileId, String... accounts) {
        PoolSlot[] slots = new PoolSlot[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            slots[i] = new PoolSlot(accounts[i], i == 0 ? PartyRole.LEADER : PartyRole.MEMBER);
        }
        return new FleetPool(id, id, Arrays.asList(slots), profileId, null);
    }

    private static FleetGroup group(String id, String... poolIds) {
        // Builds a group named after its id that carries ReactiveRule.defaults().
        return new FleetGroup(id, id, Arrays.asList(poolIds), null, null, ReactiveRule.defaults());
    }

    @Test
    public void putsAndRemovesPoolsGroupsProfilesAndFiltersAndTellsListeners() {
        FleetTopology topology = new FleetTopology();
        AtomicInteger heard = new AtomicInteger();
        // The listener counts publications, and the last check compares that count with the
        // version.
        topology.addListener(heard::incrementAndGet);

        topology.putProfile(new ConfigProfile("p1", "P1", Collections.singletonMap("loot.all", (Object) true)));
        topology.putPool(pool("A", "p1", "a1", "a2"));
        // An account lives in one pool: putting B with a2 takes a2 out of A, leaving A with only
        // a1.
        topology.putPool(pool("B", null, "a2", "a3"));
        TopologySnapshot s = topology.snapshot();
        assertEquals(1, s.poolOfAccount("a1").slots().size());
        assertEquals("B", s.poolOfAccount("a2").id());

        topology.putGroup(group("g1", "A"));
        // A pool sits in one group: g2 claims A, so g1 is left with no pools.
        topology.putGroup(group("g2", "A", "B"));
        assertEquals(Collections.emptyList(), topology.snapshot().groups().get(0).poolIds());
        assertEquals("g2", topology.snapshot().groupOfPool("A").id());

        long version = topology.version();
        try {
            // A pool naming an unknown profile is refused, and the version does not move.
            topology.putPool(pool("C", "nope", "a4"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(version, topology.version());
        }

        topology.putFilter(new AccountFilter("f1", null, Collections.singletonMap("server", "1")));
        assertEquals("f1", topology.snapshot().filters().get(0).name());
        // Removing returns true only while the filter exists.
        assertTrue(topology.removeFilter("f1"));
        assertFalse(topology.removeFilter("f1"));

        // Removing a profile clears it from the pools that used it.
        assertTrue(topology.removeProfile("p1"));
        assertNull(topology.snapshot().poolOfAccount("a1").profileId());
        // The profile made with the fourth argument true cannot be removed.
        topology.putProfile(new ConfigProfile("built", "B", null, true));
        assertFalse(topology.removeProfile("built"));

        // Removing pool A also takes it out of g2.
        assertTrue(topology.removePool("A"));
        assertEquals(Collections.singletonList("B"), topology.snapshot().groupOfPool("B").poolIds());
        assertTrue(topology.removeGroup("g1"));
        assertFalse(topology.removeGroup("g1"));
        // After all these edits, the number of listener calls equals the version.
        assertEquals(topology.version(), heard.get());
    }

    @Test
    public void overridesAndPresetsPublishOnlyChangesAndDraftsCopyDeeply() {
        FleetTopology topology = new FleetTopology();
        // true means the override changed; repeating the same value and origin returns false and
        // adds no version.
        assertTrue(topology.setAccountOverride("c1", "hunt.chief", true, OverrideEntry.Origin.USER));
        long version = topology.version();
        assertFalse(topology.setAccountOverride("c1", "hunt.chief", true, OverrideEntry.Origin.USER));
        assertEquals(version, topology.version());
        // A new origin with the same value still counts as a change.
        assertTrue(topology.setAccountOverride("c1", "hunt.chief", true, OverrideEntry.Origin.AGENT));

        TopologySnapshot before = topology.snapshot();
        Map<String, Object> values = new HashMap<>();
        values.put("loot.all", true);
        values.put("hunt.tickSpeed", 20);
        assertTrue(topology.setAccountOverrides("c1", values, OverrideEntry.Origin.USER));
        // The snapshot taken before the bulk set still shows one override, so a published snapshot
        // does not change; the current one has three.
        assertEquals(1, before.overridesOf("c1").size());
        assertEquals(3, topology.snapshot().overridesOf("c1").size());
        try {
            // vault.password is refused as an override key.
            topology.setAccountOverride("c1", "vault.password", "x", OverrideEntry.Origin.USER);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        assertTrue(topology.clearAccountOverride("c1", "loot.all"));
        assertTrue(topology.clearAccountOverride("c1", "hunt.tickSpeed"));
        assertTrue(topology.clearAccountOverride("c1", "hunt.chief"));
        // Clearing the last override removes c1 from overriddenCharacters, and a further clear-all
        // finds nothing and returns false.
        assertFalse(topology.snapshot().overriddenCharacters().contains("c1"));
        assertFalse(topology.clearAccountOverrides("c1"));

        topology.setRolePreset(PartyRole.QUAT, Collections.singletonMap("skill.support", (Object) true));
        version = topology.version();
        // Setting an equal preset map again leaves the version unchanged.
        topology.setRolePreset(PartyRole.QUAT, Collections.singletonMap("skill.support", (Object) true));
        assertEquals(version, topology.version());
        assertEquals(true, topology.snapshot().rolePreset(PartyRole.QUAT).get("skill.support"));
    }

    @Test
    public void rulesToggleUnlessLockedAndStaleReplacesAreRefused() {
        FleetTopology topology = new FleetTopology();
        topology.putPool(pool("A", null, "a1"));
        topology.putGroup(group("g1", "A"));
        // Disabling returns true on a change and false when the rule is already disabled; the
        // disconnected rule and an unknown group are refused.
        assertTrue(topology.setRuleEnabled("g1", "bag-full", false));
        assertFalse(topology.setRuleEnabled("g1", "bag-full", false));
        assertFalse(topology.setRuleEnabled("g1", "disconnected", false));
        assertFalse(topology.setRuleEnabled("g9", "bag-full", true));
        assertFalse(topology.snapshot().groups().get(0).rules().get(0).enabled());

        long stale = topology.version();
        topology.putPool(pool("B", null, "b1"));
        // replaceIfVersion swaps the whole snapshot only when the version matches: a version taken
        // before pool B was added fails, and the current one succeeds and installs EMPTY itself.
        assertFalse(topology.replaceIfVersion(stale, TopologySnapshot.EMPTY));
        assertEquals(2, topology.snapshot().pools().size());
        assertTrue(topology.replaceIfVersion(topology.version(), TopologySnapshot.EMPTY));
        assertSame(TopologySnapshot.EMPTY, topology.snapshot());
    }

    @Test
    public void healGroupsOrphanPoolsOnce() {
        FleetTopology topology = new FleetTopology();
        topology.putPool(pool("A", null, "a1"));
        topology.putPool(pool("B", null, "b1"));
        topology.putGroup(group("g1", "A"));
        // Pool B had no group, so healing creates g2 for it and leaves A in g1.
        assertTrue(topology.healOrphanPools());
        TopologySnapshot s = topology.snapshot();
        assertEquals("g2", s.groupOfPool("B").id());
        assertEquals("g1", s.groupOfPool("A").id());
        long version = topology.version();
        // A second heal finds no orphan, keeping the same snapshot object and version.
        assertFalse(topology.healOrphanPools());
        assertSame(s, topology.snapshot());
        assertEquals(version, topology.version());
    }
}

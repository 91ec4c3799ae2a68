/*
 * Unit checks for the control types. AutoCommand and AutoConfigPatch validate their input and copy
 * it. CommandPolicy decides which origin may send a command and which agent acts need
 * confirmation. ControlCapabilities lists one spec per command type in enum order. FleetEvent
 * takes its trace and span ids from the innermost open TraceContext.
 */
package xyz.torravia.multi.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import xyz.torravia.multi.telemetry.TraceContext;

public class ControlTest {

    @Test
    public void commandAndPatchCheckAndCopyTheirInput() {
        Map<String, String> args = new HashMap<>();
        args.put("mode", "near");
        AutoCommand command = new AutoCommand("c1", 2, AutoCommandType.START_HUNT, args);
        // Changing the caller's map after construction does not reach the command, so the command
        // holds its own copy of args.
        args.put("mode", "far");
        assertEquals("near", command.arg("mode"));
        // The four-argument constructor gives the command a USER origin.
        assertEquals(CommandOrigin.USER, command.origin());
        // An empty id, a null type and a null origin in the six-argument form are each refused.
        expectIllegal(() -> new AutoCommand("", 1, AutoCommandType.STOP_AUTO, null));
        expectIllegal(() -> new AutoCommand("c", 1, null, null));
        expectIllegal(() -> new AutoCommand("c", 1, AutoCommandType.STOP_AUTO, null, null, null));

        int[] ids = {1, 2};
        Map<String, Object> changes = new HashMap<>();
        changes.put("ids", ids);
        AutoConfigPatch patch = new AutoConfigPatch("p1", 1, 7L, changes);
        // The patch copies arrays inside its changes too: writing 9 into the caller's array leaves
        // the stored first id at 1.
        ids[0] = 9;
        assertEquals(1, ((int[]) patch.changes().get("ids"))[0]);
        // A double value such as 1.5 is refused, as is an empty key.
        changes.put("bad", 1.5d);
        expectIllegal(() -> new AutoConfigPatch("p2", 1, 7L, changes));
        Map<String, Object> emptyKey = new HashMap<>();
        emptyKey.put("", "x");
        expectIllegal(() -> new AutoConfigPatch("p3", 1, 7L, emptyKey));
    }

    @Test
    public void policyKeepsMainQuestForUsersAndConfirmsRiskyAgentActs() {
        // START_MAIN_QUEST is allowed only from a USER origin, LOGOUT is allowed from an agent,
        // and a null command is never allowed.
        assertTrue(CommandPolicy.isAllowedOrigin(command(AutoCommandType.START_MAIN_QUEST, CommandOrigin.USER)));
        assertFalse(CommandPolicy.isAllowedOrigin(command(AutoCommandType.START_MAIN_QUEST, CommandOrigin.AGENT)));
        assertFalse(CommandPolicy.isAllowedOrigin(command(AutoCommandType.START_MAIN_QUEST, CommandOrigin.RULE)));
        assertTrue(CommandPolicy.isAllowedOrigin(command(AutoCommandType.LOGOUT, CommandOrigin.AGENT)));
        assertFalse(CommandPolicy.isAllowedOrigin(null));

        Set<AutoCommandType> confirmed = EnumSet.noneOf(AutoCommandType.class);
        // Walks every command type, collecting the ones an agent origin must confirm, while a user
        // origin never needs confirmation.
        for (AutoCommandType type : AutoCommandType.values()) {
            if (CommandPolicy.needsConfirmation(command(type, CommandOrigin.AGENT))) {
                confirmed.add(type);
            }
            assertFalse(CommandPolicy.needsConfirmation(command(type, CommandOrigin.USER)));
        }
        // Exactly three types need agent confirmation: LOGOUT, SEND_CHAT and SET_MANUAL_OVERRIDE.
        assertEquals(EnumSet.of(AutoCommandType.LOGOUT, AutoCommandType.SEND_CHAT,
                AutoCommandType.SET_MANUAL_OVERRIDE), confirmed);
        // A patch from an agent needs confirmation, and the four-argument patch does not.
        assertTrue(CommandPolicy.needsConfirmation(
                new AutoConfigPatch("p", 1, 0L, null, CommandOrigin.AGENT, null)));
        assertFalse(CommandPolicy.needsConfirmation(new AutoConfigPatch("p", 1, 0L, null)));
    }

    @Test
    public void capabilitiesListOneSpecPerCommandType() {
        AutoCommandType[] types = AutoCommandType.values();
        assertEquals(types.length, ControlCapabilities.commands().size());
        // The spec list is indexed like the enum, so spec i belongs to type i, and its
        // confirmWhenAgent flag mirrors CommandPolicy.CONFIRM_WHEN_AGENT.
        for (int i = 0; i < types.length; i++) {
            ControlCapabilities.CommandSpec spec = ControlCapabilities.commands().get(i);
            assertEquals(types[i], spec.type());
            assertEquals(CommandPolicy.CONFIRM_WHEN_AGENT.contains(types[i]), spec.confirmWhenAgent());
        }
        ControlCapabilities.CommandSpec chat = ControlCapabilities.commands().get(AutoCommandType.SEND_CHAT.ordinal());
        // SEND_CHAT lists text as its second required argument.
        assertEquals("text", chat.requiredArgs().get(1));
        try {
            // The list is unmodifiable, so add must throw UnsupportedOperationException.
            chat.requiredArgs().add("x");
            fail("spec args are unmodifiable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void eventBuiltInsideATraceCarriesItsIds() {
        FleetEvent outside = FleetEvent.builder().kind(FleetEvent.Kind.UI).build();
        // Outside any trace an event still gets a 32-character trace id, but it has no parent
        // span.
        assertEquals(32, outside.traceId().length());
        assertNull(outside.parentSpanId());

        try (TraceContext root = TraceContext.open("pool-a", "group-1");
                TraceContext child = TraceContext.open(null, null)) {
            FleetEvent event = new FleetEvent("e1", 5L, 2, FleetEvent.Kind.COMMAND,
                    CommandOrigin.AGENT, "c1", "hunt");
            // The event joins the root's trace, takes the innermost context's span as its parent
            // and gets a span id of its own. A COMMAND event from this constructor is named
            // kernel.command.apply.
            assertEquals(root.traceId(), event.traceId());
            assertEquals(child.spanId(), event.parentSpanId());
            assertNotEquals(child.spanId(), event.spanId());
            assertEquals("pool-a", event.poolId());
            assertEquals("group-1", event.groupId());
            assertEquals("kernel.command.apply", event.name());

            FleetEvent built = FleetEvent.builder().kind(FleetEvent.Kind.RULE).build();
            assertEquals(root.traceId(), built.traceId());
            assertEquals(root.spanId(), child.parentSpanId());
            // The header follows the traceparent layout: version 00, the trace id, the child's
            // span id, then flags 01.
            assertEquals("00-" + root.traceId() + "-" + child.spanId() + "-01", child.toTraceParentHeader());
        }
        // Closing both contexts at the end of the try leaves no current trace.
        assertNull(TraceContext.current());
    }

    private static AutoCommand command(AutoCommandType type, CommandOrigin origin) {
        // Builds a command with the given type and origin and no args, used to probe
        // CommandPolicy.
        return new AutoCommand("c", 1, type, null, origin, null);
    }

    private static void expectIllegal(Runnable action) {
        // Passes only if the action throws IllegalArgumentException.
        try {
            action.run();
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
    }
}

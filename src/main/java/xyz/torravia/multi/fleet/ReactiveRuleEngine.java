package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * Runs a group's reactive rules: when an actor raises an active {@link AlertEvent} or
 * reports a telemetry snapshot that matches one of its group's enabled rules, the rule's
 * actions are submitted &mdash; with the rule's reason, and with a per-rule, per-slot
 * cooldown that keeps a persistent condition (a full bag) from firing every tick.
 *
 * <p>Command actions are submitted with {@link CommandOrigin#RULE} origin; every action,
 * successful or not, is recorded as a {@link FleetEvent}.
 */
public final class ReactiveRuleEngine implements ControlListener
{
    /**
     * Slots outside 0..63 are dropped by fire; every per-rule array in lastFired has exactly this
     * length.
     */
    private static final int MAX_SLOT = 64;

    private final SessionHostKernel kernel;

    private final FleetTopology topology;

    // slot -> account, to find the slot's group through the topology
    private final FleetSlots slots;

    private final FleetEventSink sink;

    private final LongSupplier clock;

    private final ReconnectRequests reconnects;

    // rule id -> last fire time per slot (0 = never fired)
    private final Map<String, long[]> lastFired = new HashMap<>();

    /**
     * @throws IllegalArgumentException when any collaborator is {@code null}
     */
    public ReactiveRuleEngine(SessionHostKernel kernel, FleetTopology topology,
                              FleetSlots slots, FleetEventSink sink, LongSupplier clock,
                              ReconnectRequests reconnects)
    {
        if (kernel == null || topology == null || slots == null || sink == null
            || clock == null || reconnects == null)
        {
            throw new IllegalArgumentException("all collaborators are required");
        }
        this.kernel = kernel;
        this.topology = topology;
        this.slots = slots;
        this.sink = sink;
        this.clock = clock;
        this.reconnects = reconnects;
    }

    /**
     * Runs one action: commands are submitted to the kernel, reconnects are requested;
     * both leave an event with the rule's reason. A failed action is itself an event
     * ("rule X could not act").
     */
    private void act(ReactiveRule rule, RuleAction action, int slot, String reason, long now)
    {
        // The message is built before the try block so that a failure can replace it with the
        // error text.
        String message = reason + ": " + action.describe();
        String commandId = null;
        try
        {
            if (action.kind() == RuleAction.Kind.COMMAND)
            {
                AutoCommand cmd = new AutoCommand(UUID.randomUUID().toString(), slot,
                    action.type(), action.args(), CommandOrigin.RULE, reason);
                // The id is only stored after submit returns. If submit throws, the recorded event
                // carries a null commandId.
                String submittedId = cmd.commandId();
                kernel.submit(cmd);
                commandId = submittedId;
            }
            else
            {
                reconnects.onReconnectRequested(slot);
            }
        }
        catch (RuntimeException e)
        {
            // Only RuntimeException is caught and turned into an event. The loop in fire then goes
            // on to the rule's next action.
            message = "Quy tắc \"" + rule.name() + "\" không chạy được ("
                + action.describe() + "): " + e.getClass().getSimpleName();
        }
        sink.record(new FleetEvent(UUID.randomUUID().toString(), now, slot,
            FleetEvent.Kind.RULE, CommandOrigin.RULE, commandId, message));
    }

    // Fills the {detail} and {bagFree} tokens of a rule's reason template.
    private static String expand(String template, String detail, SessionTelemetrySnapshot snap)
    {
        // A template without '{' cannot hold a token, so no replacement pass is needed.
        if (template.indexOf('{') < 0)
        {
            return template;
        }
        // A missing detail becomes empty and a missing snapshot gives bagFree 0. Example:
        // "{bagFree}" with 3 free slots becomes "3".
        return template.replace("{detail}", detail == null ? "" : detail)
            .replace("{bagFree}", Integer.toString(snap == null ? 0 : snap.bagFreeSlots()));
    }

    /**
     * Submits the rule's actions for {@code slot}, unless the rule is still on cooldown or
     * the slot is out of range. Shared by alert and snapshot triggers.
     */
    private void fire(ReactiveRule rule, int slot, String detail, SessionTelemetrySnapshot snap)
    {
        long now = clock.getAsLong();
        if (slot < 0 || slot >= MAX_SLOT)
        {
            return;
        }

        // cooldown: a persistent condition re-reported (bag still full) must not re-fire
        synchronized (this)
        {
            // lastFired is a plain HashMap, and the read-check-write must be atomic so that two
            // concurrent reports for one rule and slot fire only once.
            long[] fired = lastFired.get(rule.id());
            if (fired == null)
            {
                fired = new long[MAX_SLOT];
                lastFired.put(rule.id(), fired);
            }
            // Example: cooldown 300000, last fire at 1000. now 250000 gives 249000, which is below
            // the cooldown, so it is skipped. now 301000 gives 300000, which is not below, so it
            // fires.
            if (fired[slot] != 0 && now - fired[slot] < rule.cooldownMs())
            {
                return;
            }
            // 0 means "never fired", so a clock reading of 0 is stored as 1 to keep the slot on
            // cooldown.
            fired[slot] = now != 0 ? now : 1;
        }

        // The cooldown is marked before the actions run, so a failing action still uses up the
        // window. Expansion and actions run outside the lock.
        String reason = expand(rule.reason(), detail, snap);
        for (RuleAction action : rule.actions())
        {
            act(rule, action, slot, reason, now);
        }
    }

    private List<ReactiveRule> rulesOf(int slot)
    {
        // account -> pool -> group, read through one topology snapshot
        TopologySnapshot top = topology.snapshot();
        // Pool and group are read from the same snapshot so both lookups see one consistent
        // topology.
        FleetPool pool = top.poolOfAccount(slots.accountOf(slot));
        FleetGroup group = pool == null ? null : top.groupOfPool(pool.id());
        // no group owns the actor -> no rules
        return group == null ? Collections.<ReactiveRule>emptyList() : group.rules();
    }

    /**
     * Snapshot hook: evaluates every enabled rule of the slot's group whose trigger
     * matches the current reading. A threshold condition holds on every tick while it is
     * true; the per-rule cooldown paces it to one burst per cooldown window.
     */
    public void evaluate(SessionTelemetrySnapshot snap)
    {
        // Only snapshot triggers can match here; matches returns false for ALERT triggers, so
        // alert rules never fire from evaluate.
        List<ReactiveRule> rules = rulesOf(snap.slot());
        for (int i = 0; i < rules.size(); i++)
        {
            ReactiveRule rule = rules.get(i);
            if (rule.enabled() && rule.trigger().matches(snap))
            {
                fire(rule, snap.slot(), "", snap);
            }
        }
    }

    @Override
    public void onAlert(AlertEvent alert)
    {
        // Inactive alerts are ignored; only an active alert can fire a rule.
        if (!alert.active())
        {
            return;
        }
        List<ReactiveRule> rules = rulesOf(alert.slot());
        for (int i = 0; i < rules.size(); i++)
        {
            ReactiveRule rule = rules.get(i);
            RuleTrigger t = rule.trigger();
            if (!rule.enabled() || t.kind() != RuleTrigger.Kind.ALERT
                || t.cause() != alert.cause()) continue;
            // The snapshot is fetched for each matching rule so that {bagFree} can be expanded.
            fire(rule, alert.slot(), alert.detail(), kernel.snapshot(alert.slot()));
        }
    }
}

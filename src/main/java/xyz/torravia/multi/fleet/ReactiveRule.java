package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.torravia.ui.first.view.ImmutableLists;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;

/**
 * One rule inside a group's rule list: a {@link RuleTrigger} that, when it fires on an
 * actor of the group, submits one or more {@link RuleAction}s.
 *
 * <p>Besides trigger and actions, a rule carries a display name, an enabled toggle, a
 * locked flag, a reason string shown with each fired action (see {@link #reason()}) and a
 * per-rule cooldown.
 */
public final class ReactiveRule
{
    /** Default per-rule cooldown (ms) used by {@link #defaults()}: five minutes. */
    public static final long DEFAULT_COOLDOWN_MS = 5 * 60 * 1000L;

    private final String id;

    private final String name;

    private final boolean enabled;

    private final boolean locked;

    private final RuleTrigger trigger;

    private final List<RuleAction> actions;

    private final String reason;

    private final long cooldownMs;

    /**
     * A {@code null} name defaults to the id; a {@code null} or empty reason defaults to
     * the name.
     *
     * @throws IllegalArgumentException when id is blank, trigger is null, actions are
     *                                  missing, or the cooldown is negative
     */
    public ReactiveRule(String id, String name, boolean enabled, boolean locked,
                        RuleTrigger trigger, List<RuleAction> actions, String reason, long cooldownMs)
    {
        if (id == null || id.isEmpty())
        {
            throw new IllegalArgumentException("rule id must be non-empty");
        }
        // A rule with no actions is rejected, which keeps actions() non-empty.
        if (trigger == null || actions == null || actions.isEmpty())
        {
            throw new IllegalArgumentException(
                "a rule needs a trigger and at least one action: " + id);
        }
        // A zero cooldown is allowed. The engine then re-fires on every report, because now minus
        // last fire is never below 0 on a clock that does not go backwards.
        if (cooldownMs < 0)
        {
            throw new IllegalArgumentException("cooldownMs must not be negative");
        }
        this.id = id;
        this.name = name != null ? name : id;
        this.enabled = enabled;
        this.locked = locked;
        this.trigger = trigger;
        this.actions = ImmutableLists.copyOf(actions);
        // The reason falls back to the already-resolved name, so the name line must run first.
        // Example: id "x", name null, reason "" gives name "x" and reason "x".
        this.reason = reason == null || reason.isEmpty() ? this.name : reason;
        this.cooldownMs = cooldownMs;
    }

    /**
     * The default rule set with Vietnamese display names/reasons.
     *
     * <ul>
     *   <li><b>bag-full</b> &mdash; bag nearly full &rarr; go to village, sell trash.</li>
     *   <li><b>death-loop</b> &mdash; repeated death &rarr; pause automation.</li>
     *   <li><b>disconnected</b> &mdash; disconnect &rarr; reconnect request; locked.</li>
     * </ul>
     */
    public static List<ReactiveRule> defaults()
    {
        // Each call builds new rule instances inside an unmodifiable list. Only "disconnected" is
        // locked.
        List<ReactiveRule> rules = new ArrayList<>(3);
        // The {bagFree} token is filled in from the kernel snapshot when the alert fires; with no
        // snapshot it becomes 0. Actions run in list order, GO_VILLAGE before SELL_TRASH_NOW.
        rules.add(new ReactiveRule("bag-full", "Túi gần đầy",
            true, false,
            RuleTrigger.alert(AlertCause.BAG_NEARLY_FULL),
            Arrays.asList(
                RuleAction.command(AutoCommandType.GO_VILLAGE),
                RuleAction.command(AutoCommandType.SELL_TRASH_NOW)),
            "Túi còn {bagFree} ô", DEFAULT_COOLDOWN_MS));
        rules.add(new ReactiveRule("death-loop", "Chết liên tục",
            true, false,
            RuleTrigger.alert(AlertCause.DEATH_LOOP),
            Collections.singletonList(RuleAction.command(AutoCommandType.PAUSE_AUTO)),
            "Chết liên tục", DEFAULT_COOLDOWN_MS));
        rules.add(new ReactiveRule("disconnected", "Mất kết nối",
            true, true,
            RuleTrigger.alert(AlertCause.DISCONNECTED),
            Collections.singletonList(RuleAction.reconnect()),
            "Mất kết nối", DEFAULT_COOLDOWN_MS));
        return Collections.unmodifiableList(rules);
    }

    /**
     * Ordered actions submitted when the rule fires, executed in sequence.
     *
     * @return immutable, non-empty list
     */
    public List<RuleAction> actions()
    {
        return actions;
    }

    /**
     * A copy with a changed enabled state. When {@code on} already equals the current
     * state, returns {@code this}.
     *
     * @return a rule identical to this one but with {@code on}, or {@code this} when unchanged
     */
    public ReactiveRule withEnabled(boolean on)
    {
        // When the state is unchanged, nothing is allocated and callers get back the same
        // instance.
        if (on == this.enabled)
        {
            return this;
        }
        // Passes the already-resolved name and reason, so the constructor's fallbacks change
        // nothing here.
        return new ReactiveRule(id, name, on, locked, trigger, actions, reason, cooldownMs);
    }

    /**
     * @return per-rule cooldown in millis
     */
    public long cooldownMs()
    {
        return cooldownMs;
    }

    /**
     * @return whether the rule is evaluated at all
     */
    public boolean enabled()
    {
        return enabled;
    }

    /**
     * @return stable rule id
     */
    public String id()
    {
        return id;
    }

    /**
     * @return {@code true} when the rule is locked
     */
    public boolean locked()
    {
        return locked;
    }

    /**
     * @return operator-visible display name
     */
    public String name()
    {
        return name;
    }

    /**
     * @return operator-visible reason string; may contain {@code {detail}} and
     *         {@code {bagFree}} tokens, expanded by {@link ReactiveRuleEngine} when the
     *         rule fires
     */
    public String reason()
    {
        return reason;
    }

    /**
     * @return condition whose match fires the rule's actions; {@link RuleTrigger.Kind#ALERT}
     *         triggers are matched against alerts, {@link RuleTrigger.Kind#SNAPSHOT}
     *         thresholds against telemetry snapshots (see {@link ReactiveRuleEngine})
     */
    public RuleTrigger trigger()
    {
        return trigger;
    }
}

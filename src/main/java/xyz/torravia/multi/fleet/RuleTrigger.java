package xyz.torravia.multi.fleet;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * The condition a {@link ReactiveRule} watches &mdash; either an {@link AlertCause}
 * (see {@link Kind#ALERT}) or a threshold on a {@link SessionTelemetrySnapshot}
 * (see {@link Kind#SNAPSHOT}).
 *
 * <p>A {@link Kind#SNAPSHOT} trigger is built from a {@link Metric} + {@link Comparison} +
 * threshold and only matches while the actor is
 * {@link xyz.torravia.multi.control.LoginState#IN_GAME}.
 */
public final class RuleTrigger
{
    /**
     * Integer.MIN_VALUE marks an unknown metric value; matches never fires on it.
     */
    private static final int UNKNOWN = Integer.MIN_VALUE;

    /** What this trigger matches against. */
    public enum Kind
    {
        /** An alert of a specific {@link #cause}. */
        ALERT,
        /** A threshold on {@link SessionTelemetrySnapshot}. */
        SNAPSHOT
    }

    public enum Metric
    {
        BAG_FREE_SLOTS, HP_PERCENT, MP_PERCENT, DIALOG_WAIT_SECONDS
    }

    public enum Comparison
    {
        AT_MOST, AT_LEAST
    }

    private final Kind kind;

    private final AlertCause cause;

    private final Metric metric;

    private final Comparison comparison;

    private final int threshold;

    private RuleTrigger(Kind kind, AlertCause cause, Metric metric, Comparison comparison,
                        int threshold)
    {
        this.kind = kind;
        this.cause = cause;
        this.metric = metric;
        this.comparison = comparison;
        this.threshold = threshold;
    }

    /**
     * Creates an alert-backed trigger.
     *
     * @param cause non-null alert identity to match
     * @return immutable alert trigger
     */
    public static RuleTrigger alert(AlertCause cause)
    {
        if (cause == null)
        {
            throw new IllegalArgumentException("cause must not be null");
        }
        // An alert trigger has no metric or comparison, and its threshold of 0 is never read.
        return new RuleTrigger(Kind.ALERT, cause, null, null, 0);
    }

    /**
     * Creates a snapshot predicate using the same value units produced by
     * {@link #value} and consumed by {@link #matches}.
     *
     * @param metric     non-null telemetry value to measure
     * @param comparison non-null threshold direction
     * @param threshold  integer threshold; percent metrics are 0..100, bag is a slot count,
     *                   dialog time is seconds
     * @return immutable snapshot trigger
     */
    public static RuleTrigger snapshot(Metric metric, Comparison comparison, int threshold)
    {
        if (metric == null || comparison == null)
        {
            throw new IllegalArgumentException("metric and comparison must not be null");
        }
        // The threshold is not range-checked; a value outside the metric's range simply matches
        // always or never.
        return new RuleTrigger(Kind.SNAPSHOT, null, metric, comparison, threshold);
    }

    /**
     * Maps one telemetry snapshot to the numeric value of {@code metric}. Percent metrics
     * return {@link Integer#MIN_VALUE} when their denominator is unknown; bag capacity zero
     * means bag-free slots are unknown rather than zero.
     *
     * @param metric        requested telemetry value
     * @param telemetry non-null telemetry snapshot
     * @return integer metric value, or {@link Integer#MIN_VALUE} when unknown
     */
    public static int value(Metric metric, SessionTelemetrySnapshot telemetry)
    {
        switch (metric)
        {
            case HP_PERCENT:
                // 100L widens the product to long so hp * 100 cannot overflow int; the division
                // floors. Example: hp 333, maxHp 1000 gives 33.
                return telemetry.maxHp() <= 0 ? UNKNOWN
                    : (int) (telemetry.hp() * 100L / telemetry.maxHp());
            case MP_PERCENT:
                return telemetry.maxMp() <= 0 ? UNKNOWN
                    : (int) (telemetry.mp() * 100L / telemetry.maxMp());
            case BAG_FREE_SLOTS:
                // A capacity of 0 means the bag is unknown, so free slots of 0 is not read as a
                // full bag and an AT_MOST rule cannot fire on it.
                return telemetry.bagCapacity() <= 0 ? UNKNOWN : telemetry.bagFreeSlots();
            case DIALOG_WAIT_SECONDS:
                // Dialog wait has no unknown case; the value is passed through as reported.
                return telemetry.openDialogWaitSeconds();
            default:
                return UNKNOWN;
        }
    }

    /** @return cause matched by an {@link Kind#ALERT} trigger, or {@code null} for snapshots */
    public AlertCause cause()
    {
        return cause;
    }

    /** @return threshold direction for a {@link Kind#SNAPSHOT} trigger, or {@code null} */
    public Comparison comparison()
    {
        return comparison;
    }

    /** @return trigger family selecting alert matching versus telemetry matching */
    public Kind kind()
    {
        return kind;
    }

    /**
     * @param telemetry current telemetry snapshot
     * @return {@code true} only for a {@link Kind#SNAPSHOT} trigger, while in game, with a
     *         known metric value satisfying the comparison and threshold
     */
    public boolean matches(SessionTelemetrySnapshot telemetry)
    {
        // The kind check must come first: an ALERT trigger has a null metric, and value would
        // throw on it. Outside IN_GAME, nothing matches.
        if (kind != Kind.SNAPSHOT || telemetry.loginState() != LoginState.IN_GAME)
        {
            return false;
        }
        int value = value(metric, telemetry);
        if (value == UNKNOWN)
        {
            return false;
        }
        // Both comparisons are inclusive: AT_MOST 5 matches a value of 5, and so does AT_LEAST 5.
        return comparison == Comparison.AT_MOST ? value <= threshold : value >= threshold;
    }

    /**
     * @return metric measured by a {@link Kind#SNAPSHOT} trigger, or {@code null}
     */
    public Metric metric()
    {
        return metric;
    }

    /**
     * @return integer threshold for {@link #matches}; meaningful only when
     *         {@link #kind()}{@code == }{@link Kind#SNAPSHOT}
     */
    public int threshold()
    {
        return threshold;
    }
}

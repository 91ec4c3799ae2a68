/*
 * Merges two LeaderPosition values into the one PartyBlackboard.newerOf returns; both arguments
 * are cast, so any other type throws ClassCastException.
 */
package xyz.torravia.multi.fleet;

import java.util.function.BinaryOperator;

/** Merge function for two leader positions. */
public final class LeaderPositionMerger implements BinaryOperator {
    @Override
    public final Object apply(Object existing, Object replacement) {
        return PartyBlackboard.newerOf((LeaderPosition) existing, (LeaderPosition) replacement);
    }
}

package xyz.torravia.multi.fleet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The leader positions heard in party chat, for followers outside the leader's party: the newest
 * one per party key.
 */
public final class PartyChatFallback {

    private final ConcurrentMap<String, LeaderPosition> heard = new ConcurrentHashMap<>();
    private final LeaderPositionMerger merger = new LeaderPositionMerger();

    /** Keeps {@code position} unless a newer one was already heard for {@code partyKey}. */
    @SuppressWarnings("unchecked")
    public void heard(String partyKey, LeaderPosition position) {
        if (partyKey == null || partyKey.isEmpty() || position == null) {
            throw new IllegalArgumentException("partyKey and position are required");
        }
        // The merger runs only when the key already holds a position; the first one heard is
        // stored as is. ConcurrentHashMap.merge makes this atomic per key.
        heard.merge(partyKey, position, merger);
    }

    /** @return the newest position heard for {@code partyKey}, or {@code null}. */
    public LeaderPosition latest(String partyKey) {
        // A null key reads as nothing heard rather than throwing, unlike heard.
        return partyKey == null ? null : heard.get(partyKey);
    }
}

package xyz.torravia.multi.fleet;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The party-leader propagation channel: how the leader's current position reaches its
 * followers.
 *
 * <p>Followers in the leader's party read the position from this process-local,
 * lock-free blackboard; followers outside it fall back to the {@link PartyChatFallback}.
 *
 * <h2>Concurrency contract</h2>
 *
 * <ul>
 *   <li>A single map keyed by the caller's party key.</li>
 *   <li>{@link #publish} merges with compare-and-set, keeping the newest value;
 *       {@link #read} is a plain volatile read.</li>
 *   <li>Freshness is judged against {@link LeaderPosition#publishedAtMs()} and the
 *       {@code maxAgeMs} window in {@link #resolve}.</li>
 * </ul>
 */
public final class PartyBlackboard
{
    /**
     * Where a follower resolved its leader's position for the current tick: the
     * blackboard, the chat fallback, or nowhere.
     */
    public enum Source { BLACKBOARD, CHAT, NONE }

    /**
     * Outcome of a single {@link #resolve} call: the {@link LeaderPosition} the follower
     * should use this tick (or {@code null} when nothing applied) plus the {@link Source}
     * that produced it.
     */
    public static final class Resolved
    {
        /**
         * One shared empty outcome; callers may get this same instance from many ticks, so it must
         * stay immutable.
         */
        private static final Resolved NONE = new Resolved(Source.NONE, null);

        private final Source source;
        private final LeaderPosition position;

        public Resolved(Source source, LeaderPosition position)
        {
            this.source = source;
            this.position = position;
        }

        /**
         * @return the shared empty outcome; same instance for every caller, so a no-op
         *         tick allocates nothing.
         */
        public static Resolved none()
        {
            return NONE;
        }

        /**
         * @return the {@link LeaderPosition} to apply this tick, or {@code null}
         *         when nothing fresh enough exists.
         */
        public LeaderPosition position()
        {
            return position;
        }

        /**
         * @return the channel that produced {@link #position()}; or
         *         {@link Source#NONE} when no fresh value is available.
         */
        public Source source()
        {
            return source;
        }
    }

    // party key -> freshest known leader position
    private final ConcurrentMap<String, AtomicReference<LeaderPosition>> positions =
        new ConcurrentHashMap<>();

    private final PartyChatFallback chat;
    private final long maxAgeMs;

    /**
     * @param chat      chat fallback; may be {@code null}, in which case the chat path
     *                  never resolves anything.
     * @param maxAgeMs  freshness window; values older than this resolve to {@link
     *                  Resolved#none()}.
     */
    public PartyBlackboard(PartyChatFallback chat, long maxAgeMs)
    {
        // A window of zero or less is rejected, so at least a value published in the same
        // millisecond as the check counts as fresh.
        if (maxAgeMs <= 0) throw new IllegalArgumentException("maxAgeMs must be positive");
        this.chat = chat;
        this.maxAgeMs = maxAgeMs;
    }

    /**
     * Publishes a position into the blackboard for {@code partyKey}, CAS-merging with
     * whatever is already present. A strictly earlier {@code publishedAtMs} is silently
     * ignored so a late publish cannot rewind the stored position.
     *
     * @param partyKey caller-built key; must not be {@code null} or empty.
     * @param leader   position to merge in. Must not be {@code null}.
     */
    public void publish(String partyKey, LeaderPosition leader)
    {
        if (partyKey == null || partyKey.isEmpty() || leader == null)
            throw new IllegalArgumentException("partyKey and position are required");
        // Fast path: an existing key needs no allocation. On a miss, putIfAbsent settles a race
        // between two first publishers; the loser adopts the winner's reference, so both merge
        // into one entry.
        AtomicReference<LeaderPosition> ref = positions.get(partyKey);
        if (ref == null)
        {
            AtomicReference<LeaderPosition> fresh = new AtomicReference<>();
            AtomicReference<LeaderPosition> existing =
                positions.putIfAbsent(partyKey, fresh);
            ref = existing != null ? existing : fresh;
        }
        // Keeps the stored value only when it is strictly newer. Equal timestamps let the incoming
        // value win. Example: stored 1000, incoming 1000 replaces it; incoming 999 is dropped.
        ref.accumulateAndGet(leader, (current, incoming) ->
            current != null && current.publishedAtMs() > incoming.publishedAtMs() ? current : incoming);
    }

    /**
     * The newer of two positions, by the rule {@link #publish} applies: {@code existing} stays
     * only when it is strictly newer.
     */
    public static LeaderPosition newerOf(LeaderPosition existing, LeaderPosition replacement)
    {
        return existing != null && existing.publishedAtMs() > replacement.publishedAtMs()
            ? existing : replacement;
    }

    /**
     * Returns the position currently held for {@code partyKey}, without any freshness
     * check; {@link #resolve(String, boolean, long)} applies the age gate.
     *
     * @return last published position, or {@code null} when nothing has arrived under
     *         {@code partyKey}.
     */
    public LeaderPosition read(String partyKey)
    {
        AtomicReference<LeaderPosition> ref = positions.get(partyKey);
        // An unknown key yields null. A null key makes ConcurrentHashMap throw
        // NullPointerException.
        return ref == null ? null : ref.get();
    }

    /**
     * Whether {@code w} exists and is no older than {@code maxAgeMs} at {@code now}.
     */
    private boolean fresh(LeaderPosition w, long now)
    {
        // The bound is inclusive. With maxAgeMs 500 and publishedAtMs 1000, now 1500 is fresh and
        // 1501 is stale. A publishedAtMs ahead of now gives a negative age and counts as fresh.
        return w != null && now - w.publishedAtMs() <= maxAgeMs;
    }

    /**
     * Resolves the leader's current {@link LeaderPosition} for a follower, by choosing
     * between the blackboard and the chat fallback.
     *
     * @param partyKey           party identifier, passed to the chat fallback on the
     *                           chat path.
     * @param sameParty          {@code true} iff the follower shares a party with the
     *                           leader this tick.
     * @param nowMs              the current clock, used for freshness gating.
     * @return a non-null {@link Resolved} carrying either a fresh {@link LeaderPosition}
     *         (with the {@link Source} that produced it) or the shared
     *         {@link Resolved#none()} sentinel.
     */
    public Resolved resolve(String partyKey, boolean sameParty, long nowMs)
    {
        if (sameParty)
        {
            // A same-party follower never consults chat; a stale or missing blackboard entry gives
            // none.
            LeaderPosition w = read(partyKey);
            return fresh(w, nowMs) ? new Resolved(Source.BLACKBOARD, w) : Resolved.none();
        }
        // Without a chat fallback, every follower outside the party resolves to none.
        LeaderPosition c = chat == null ? null : chat.latest(partyKey);
        return fresh(c, nowMs) ? new Resolved(Source.CHAT, c) : Resolved.none();
    }

    /**
     * Drops the entry stored for {@code partyKey}.
     */
    public void clear(String partyKey)
    {
        // The next publish for this key creates a new entry.
        positions.remove(partyKey);
    }
}

/*
 * Searches events in a FleetEventLog. query reads up to SCAN_MAX events from sinceMs onward, keeps
 * those the Filter accepts and returns the newest limit of them in log order. traceTree reuses
 * query with only a traceId and a larger limit, then reorders the result by event time. Filter is
 * an immutable set of criteria made through its Builder, and fields left unset place no
 * constraint.
 */
package xyz.torravia.multi.telemetry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventLog;

/**
 * Đọc {@code fleet-events} lọc theo trace/slot/pool/kind.
 */
public final class FleetTraceQuery {
    /**
     * Upper bound on events read per query; passed to log.read as its count.
     */
    private static final int SCAN_MAX = 50_000;
    private final FleetEventLog log;

    public FleetTraceQuery(FleetEventLog log) {
        this.log = log;
    }

    /** Trả tối đa {@code limit} event khớp filter mới nhất, giữ thứ tự của log. */
    public List<FleetEvent> query(Filter filter) {
        if (log == null || filter == null) return Collections.emptyList();
        // A zero or negative limit falls back to 200, the same value the Builder starts with.
        int limit = filter.limit > 0 ? filter.limit : 200;
        // A negative since value is read as 0.
        long since = Math.max(0, filter.sinceMs);
        // Only the newest 50,000 events at or after since are scanned. Older matches are never
        // seen.
        List<FleetEvent> all = log.read(since, SCAN_MAX);
        // Sliding window over the last limit matches: when it is full, the oldest is dropped
        // before the new one is added. With limit 2 and matches A, B, C, the result is B, C.
        ArrayDeque<FleetEvent> matched = new ArrayDeque<>();
        for (int i = 0; i < all.size(); i++) {
            FleetEvent e = all.get(i);
            if (filter.matches(e)) {
                if (matched.size() == limit) matched.removeFirst();
                matched.addLast(e);
            }
        }
        // Copied into a read-only list, so callers can't change it.
        return Collections.unmodifiableList(new ArrayList<>(matched));
    }

    /** Trả cây/chuỗi event cùng traceId, cũ → mới để đọc nhân quả dễ hơn. */
    public List<FleetEvent> traceTree(String traceId) {
        // A null or empty id returns an empty list without reading the log.
        if (traceId == null || traceId.isEmpty()) return Collections.emptyList();
        // Capped at the 5,000 newest matches within the scan window, so a longer trace loses its
        // oldest events.
        List<FleetEvent> out = new ArrayList<>(query(Filter.builder().traceId(traceId).limit(5000).build()));
        // The sort is stable, so events with equal atMs keep their log order.
        out.sort(Comparator.comparingLong(FleetEvent::atMs));
        return Collections.unmodifiableList(out);
    }

    /** Bộ lọc trace; mọi trường null nghĩa là bỏ qua. */
    public static final class Filter {
        final long sinceMs;
        final long untilMs;
        final Integer slot;
        final String poolId;
        final String groupId;
        final String traceId;
        final FleetEvent.Kind kind;
        final String namePrefix;
        final CommandOrigin origin;
        final String outcome;
        final int limit;

        private Filter(Builder b) {
            this.sinceMs = b.sinceMs;
            this.untilMs = b.untilMs;
            this.slot = b.slot;
            this.poolId = b.poolId;
            this.groupId = b.groupId;
            this.traceId = b.traceId;
            this.kind = b.kind;
            this.namePrefix = b.namePrefix;
            this.origin = b.origin;
            this.outcome = b.outcome;
            this.limit = b.limit;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Every set criterion must hold, and a null event never matches. since is inclusive, and
         * untilMs applies only when it is positive.
         */
        public boolean matches(FleetEvent e) {
            if (e == null) return false;
            if (e.atMs() < sinceMs) return false;
            if (untilMs > 0 && e.atMs() > untilMs) return false;
            if (traceId != null && !traceId.equals(e.traceId())) return false;
            if (slot != null) {
                int effectiveSlot = e.effectiveSlot();
                // With a slot filter set, events whose effective slot is zero or negative never
                // match.
                if (effectiveSlot <= 0 || slot.intValue() != effectiveSlot) return false;
            }
            if (poolId != null && !poolId.equals(e.poolId())) return false;
            if (groupId != null && !groupId.equals(e.groupId())) return false;
            if (kind != null && kind != e.kind()) return false;
            // A null event name fails any prefix filter.
            if (namePrefix != null && (e.name() == null || !e.name().startsWith(namePrefix))) return false;
            if (origin != null && origin != e.origin()) return false;
            // Compared ignoring case; an event with a null outcome fails.
            if (outcome != null && !outcome.equalsIgnoreCase(e.outcome())) return false;
            return true;
        }

        public static final class Builder {
            private long sinceMs = 0;
            private long untilMs = 0;
            private Integer slot;
            private String poolId;
            private String groupId;
            private String traceId;
            private FleetEvent.Kind kind;
            private String namePrefix;
            private CommandOrigin origin;
            private String outcome;
            /**
             * Defaults: sinceMs 0 and untilMs 0 leave the time range open, and at most 200 results
             * are returned.
             */
            private int limit = 200;

            public Builder sinceMs(long v) { this.sinceMs = v; return this; }
            public Builder untilMs(long v) { this.untilMs = v; return this; }
            public Builder slot(Integer v) { this.slot = v; return this; }
            public Builder poolId(String v) { this.poolId = v; return this; }
            public Builder groupId(String v) { this.groupId = v; return this; }
            public Builder traceId(String v) { this.traceId = v; return this; }
            public Builder kind(FleetEvent.Kind v) { this.kind = v; return this; }
            public Builder namePrefix(String v) { this.namePrefix = v; return this; }
            public Builder origin(CommandOrigin v) { this.origin = v; return this; }
            public Builder outcome(String v) { this.outcome = v; return this; }
            /**
             * A value of zero or less is replaced by 200 when the query runs.
             */
            public Builder limit(int v) { this.limit = v; return this; }

            public Filter build() {
                return new Filter(this);
            }
        }
    }
}

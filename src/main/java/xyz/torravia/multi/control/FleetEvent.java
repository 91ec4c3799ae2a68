/*
 * Represents one fleet event with final fields: its ids, trace and span ids, kind, origin, slot,
 * optional pool, group, command and reason, and extra attributes. There are two ways to create
 * one: the public constructor, which fills a Builder through defaultBuilder, and Builder.build,
 * which fills in any missing ids first. Both paths end in the private constructor. It rejects a
 * null kind or origin, turns empty optional strings into null, and supplies a default name, level
 * and outcome. toBuilder returns a mutable copy from which a changed event can be built.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import xyz.torravia.multi.telemetry.TraceContext;

public final class FleetEvent {
    /**
     * This is the Builder's default. build fills in trace and span ids only when the version is 1
     * or more.
     */
    public static final int SCHEMA_VERSION = 1;

    public enum Kind {
        COMMAND,
        PATCH,
        ALERT,
        RULE,
        SCHEDULE,
        LOGIN,
        LINK,
        UI,
        TOPOLOGY,
        SESSION,
        AGENT
    }

    private final int schemaVersion;
    private final String eventId;
    private final long atMs;
    private final String traceId;
    private final String spanId;
    private final String parentSpanId;
    private final Kind kind;
    private final String name;
    private final String level;
    private final String outcome;
    private final long durationMs;
    private final int slot;
    private final String poolId;
    private final String groupId;
    private final CommandOrigin origin;
    private final String reason;
    private final String commandId;
    private final String summary;
    /** Extra event attributes. Unmodifiable; may be empty. */
    private final Map<String, Object> attrs;

    /**
     * This skips Builder.build, so a missing eventId is not replaced with a random UUID here; it
     * is passed to Commands.requireId as given.
     */
    public FleetEvent(
            final String eventId,
            final long atMs,
            final int slot,
            final Kind kind,
            final CommandOrigin origin,
            final String commandId,
            final String summary) {
        this(defaultBuilder(eventId, atMs, slot, kind, origin, commandId, summary));
    }

    private FleetEvent(final Builder b) {
        // The Builder defaults origin to SYSTEM but sets no kind, so a builder with no kind set,
        // or with origin set to null, fails here.
        if (b.kind == null || b.origin == null) {
            throw new IllegalArgumentException("kind and origin must not be null");
        }
        this.schemaVersion = b.schemaVersion;
        this.eventId = Commands.requireId(b.eventId);
        this.atMs = b.atMs;
        this.kind = b.kind;
        this.origin = b.origin;
        this.slot = b.slot;
        // commandId, parentSpanId, poolId, groupId and reason share one rule: both null and an
        // empty string become null.
        this.commandId = b.commandId == null || b.commandId.isEmpty() ? null : b.commandId;
        this.summary = b.summary == null ? "" : b.summary;
        // traceId and spanId are stored as given; if schemaVersion is below 1 and nothing set
        // them, they stay null.
        this.traceId = b.traceId;
        this.spanId = b.spanId;
        this.parentSpanId = b.parentSpanId == null || b.parentSpanId.isEmpty() ? null : b.parentSpanId;
        this.name = b.name != null && !b.name.isEmpty() ? b.name : defaultName(b.kind);
        this.level = b.level != null && !b.level.isEmpty() ? b.level : "INFO";
        this.outcome = b.outcome != null && !b.outcome.isEmpty() ? b.outcome : "OK";
        // Negative durations are clamped: -40 becomes 0, and 250 stays 250.
        this.durationMs = Math.max(0L, b.durationMs);
        this.poolId = b.poolId == null || b.poolId.isEmpty() ? null : b.poolId;
        this.groupId = b.groupId == null || b.groupId.isEmpty() ? null : b.groupId;
        this.reason = b.reason == null || b.reason.isEmpty() ? null : b.reason;
        // The map is copied into a LinkedHashMap, which keeps insertion order; null and empty both
        // give the shared empty map.
        if (b.attrs != null && !b.attrs.isEmpty()) {
            this.attrs = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(b.attrs));
        } else {
            this.attrs = Collections.emptyMap();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Inside an active TraceContext, the event becomes a child span: it gets a fresh span id, the
     * context's span as its parent, the context's pool and group, and the context's elapsed time
     * as its duration. Outside a context, it starts a new trace with no parent.
     */
    private static Builder defaultBuilder(final String eventId, final long atMs, final int slot, final Kind kind, final CommandOrigin origin, final String commandId, final String summary) {
        final Builder b = new Builder()
                .schemaVersion(SCHEMA_VERSION)
                .eventId(eventId)
                .atMs(atMs)
                .slot(slot)
                .kind(kind)
                .origin(origin)
                .commandId(commandId)
                .summary(summary)
                .name(defaultName(kind))
                .level("INFO")
                .outcome("OK");
        final TraceContext ctx = TraceContext.current();
        if (ctx != null) {
            b.traceId(ctx.traceId())
                .spanId(TraceContext.newSpanId())
                .parentSpanId(ctx.spanId())
                .poolId(ctx.poolId())
                .groupId(ctx.groupId())
                .durationMs(ctx.elapsedMs());
        } else {
            b.traceId(TraceContext.newTraceId())
                .spanId(TraceContext.newSpanId());
        }
        return b;
    }

    /**
     * A null kind yields "event"; this case is reached from defaultBuilder before the constructor
     * rejects the kind. Every current constant has its own case, so the default branch only
     * lowercases an unlisted constant's name.
     */
    private static String defaultName(final Kind kind) {
        if (kind == null) return "event";
        switch (kind) {
            case COMMAND: return "kernel.command.apply";
            case PATCH: return "kernel.patch.apply";
            case ALERT: return "alert.transition";
            case RULE: return "rule.fire";
            case SCHEDULE: return "schedule.fire";
            case LOGIN: return "login.slot.event";
            case LINK: return "link.event";
            case UI: return "ui.action";
            case TOPOLOGY: return "topology.change";
            case SESSION: return "session.event";
            case AGENT: return "agent.audit";
            default: return kind.name().toLowerCase();
        }
    }

    public int schemaVersion() { return schemaVersion; }
    public String eventId() { return eventId; }
    public long atMs() { return atMs; }
    public String traceId() { return traceId; }
    public String spanId() { return spanId; }
    public String parentSpanId() { return parentSpanId; }
    public Kind kind() { return kind; }
    public String name() { return name; }
    public String level() { return level; }
    public String outcome() { return outcome; }
    public long durationMs() { return durationMs; }
    public int slot() { return slot; }
    public String poolId() { return poolId; }
    public String groupId() { return groupId; }
    public CommandOrigin origin() { return origin; }
    public String reason() { return reason; }
    public String commandId() { return commandId; }
    public String summary() { return summary; }
    public Map<String, Object> attrs() { return attrs; }

    /** The event's slot, or the numeric "targetSlot" attribute when no positive slot is set. */
    public int effectiveSlot() {
        // For example, slot 3 returns 3. Slot -1 with targetSlot as Long 4 returns 4. Slot 0 with
        // targetSlot as the string "4" returns 0, because only Number values count.
        if (slot > 0) return slot;
        final Object target = attrs.get("targetSlot");
        if (target instanceof Number) return ((Number) target).intValue();
        return slot;
    }

    /**
     * eventId and spanId are copied too, so a rebuilt event keeps this event's ids unless they are
     * changed. attrs goes through Builder.attrs, which copies the unmodifiable map into a
     * LinkedHashMap, so later attr calls do not throw.
     */
    public Builder toBuilder() {
        return new Builder()
                .schemaVersion(schemaVersion)
                .eventId(eventId)
                .atMs(atMs)
                .traceId(traceId)
                .spanId(spanId)
                .parentSpanId(parentSpanId)
                .kind(kind)
                .name(name)
                .level(level)
                .outcome(outcome)
                .durationMs(durationMs)
                .slot(slot)
                .poolId(poolId)
                .groupId(groupId)
                .origin(origin)
                .reason(reason)
                .commandId(commandId)
                .summary(summary)
                .attrs(attrs);
    }

    /**
     * Mutable and not synchronized. Slot starts at -1, which effectiveSlot treats as unset.
     */
    public static final class Builder {
        private int schemaVersion = SCHEMA_VERSION;
        private String eventId;
        private long atMs;
        private String traceId;
        private String spanId;
        private String parentSpanId;
        private Kind kind;
        private String name;
        private String level = "INFO";
        private String outcome = "OK";
        private long durationMs;
        private int slot = -1;
        private String poolId;
        private String groupId;
        private CommandOrigin origin = CommandOrigin.SYSTEM;
        private String reason;
        private String commandId;
        private String summary = "";
        private Map<String, Object> attrs;

        public Builder schemaVersion(final int v) { schemaVersion = v; return this; }
        public Builder eventId(final String v) { eventId = v; return this; }
        public Builder atMs(final long v) { atMs = v; return this; }
        public Builder traceId(final String v) { traceId = v; return this; }
        public Builder spanId(final String v) { spanId = v; return this; }
        public Builder parentSpanId(final String v) { parentSpanId = v; return this; }
        public Builder kind(final Kind v) { kind = v; return this; }
        public Builder name(final String v) { name = v; return this; }
        public Builder level(final String v) { level = v; return this; }
        public Builder outcome(final String v) { outcome = v; return this; }
        public Builder durationMs(final long v) { durationMs = v; return this; }
        public Builder slot(final int v) { slot = v; return this; }
        public Builder poolId(final String v) { poolId = v; return this; }
        public Builder groupId(final String v) { groupId = v; return this; }
        public Builder origin(final CommandOrigin v) { origin = v; return this; }
        public Builder reason(final String v) { reason = v; return this; }
        public Builder commandId(final String v) { commandId = v; return this; }
        public Builder summary(final String v) { summary = v; return this; }

        /**
         * Adopts the context's own span instead of opening a child span: the trace, span and
         * parent ids are always overwritten. Pool, group and duration are filled only if still
         * unset, and a duration of 0 counts as unset.
         */
        public Builder fromTrace(final TraceContext ctx) {
            if (ctx != null) {
                traceId = ctx.traceId();
                spanId = ctx.spanId();
                parentSpanId = ctx.parentSpanId();
                if (poolId == null) poolId = ctx.poolId();
                if (groupId == null) groupId = ctx.groupId();
                if (durationMs == 0L) durationMs = ctx.elapsedMs();
            }
            return this;
        }

        public Builder attrs(final Map<String, Object> v) {
            // Null and empty maps both clear earlier attrs; otherwise the map is copied, so later
            // changes to the caller's map do not reach the builder.
            if (v == null || v.isEmpty()) {
                attrs = null;
            } else {
                attrs = new LinkedHashMap<String, Object>(v);
            }
            return this;
        }

        public Builder attr(final String key, final Object value) {
            // Null keys and null values are silently dropped. A repeated key replaces the value
            // but keeps its first position in the order.
            if (key == null || value == null) return this;
            if (attrs == null) attrs = new LinkedHashMap<String, Object>();
            attrs.put(key, value);
            return this;
        }

        /**
         * A blank eventId gets a random UUID. Unlike defaultBuilder, this method never takes the
         * duration from the context.
         */
        public FleetEvent build() {
            if (eventId == null || eventId.isEmpty()) {
                eventId = UUID.randomUUID().toString();
            }
            if (schemaVersion >= 1) {
                if (traceId == null || traceId.isEmpty()) {
                    final TraceContext ctx = TraceContext.current();
                    if (ctx != null) {
                        traceId = ctx.traceId();
                        // An explicitly set parentSpanId wins; the context's span fills it only
                        // when none was set.
                        if (parentSpanId == null) parentSpanId = ctx.spanId();
                        if (poolId == null) poolId = ctx.poolId();
                        if (groupId == null) groupId = ctx.groupId();
                    } else {
                        traceId = TraceContext.newTraceId();
                    }
                }
                if (spanId == null || spanId.isEmpty()) {
                    spanId = TraceContext.newSpanId();
                }
            }
            return new FleetEvent(this);
        }
    }
}

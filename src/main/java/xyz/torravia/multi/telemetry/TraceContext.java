package xyz.torravia.multi.telemetry;

import java.security.SecureRandom;

/**
 * The trace span the current thread works in, with ids in W3C trace-context form (32 and 16 lower
 * hex digits). {@link #open} starts a span, a child of the current one when there is one, and
 * {@link #close} returns the thread to the span it was in before.
 */
public final class TraceContext implements AutoCloseable {

    private static final ThreadLocal<TraceContext> CURRENT = new ThreadLocal<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Volatile so any thread sees the latest open. It is overwritten by every open and is never
     * cleared by close.
     */
    private static volatile String lastTraceId;

    private final String traceId;
    private final String spanId;
    private final String parentSpanId;
    private final String poolId;
    private final String groupId;
    private final long startedNanos;
    /**
     * The parent span when there is one, and the span close returns the thread to.
     */
    private final TraceContext previous;

    private TraceContext(String traceId, String spanId, String parentSpanId, String poolId,
            String groupId, TraceContext previous) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
        this.poolId = poolId;
        this.groupId = groupId;
        this.startedNanos = System.nanoTime();
        this.previous = previous;
    }

    /** The span this thread is in, or null outside any span. */
    public static TraceContext current() {
        return CURRENT.get();
    }

    /**
     * Opens a span on this thread: a child of the current span, which it inherits pool and group
     * from where these are null, or else the root of a new trace. Close it on the same thread.
     */
    public static TraceContext open(String poolId, String groupId) {
        TraceContext parent = CURRENT.get();
        TraceContext ctx = parent == null
                ? new TraceContext(newTraceId(), newSpanId(), null, poolId, groupId, null)
                : new TraceContext(parent.traceId, newSpanId(), parent.spanId,
                        poolId != null ? poolId : parent.poolId,
                        groupId != null ? groupId : parent.groupId, parent);
        CURRENT.set(ctx);
        lastTraceId = ctx.traceId;
        return ctx;
    }

    /** Returns the thread to the span it was in before this one was opened. */
    @Override
    public void close() {
        // Only the current span restores its predecessor. Closing a span out of order, or on
        // another thread, leaves the thread's span unchanged.
        if (CURRENT.get() == this) {
            if (previous == null) {
                // Removing the entry instead of setting null leaves nothing behind on pooled
                // threads.
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /** Wraps action so that it runs in the span current at the time of wrapping, if any. */
    public static Runnable wrap(Runnable action) {
        TraceContext captured = CURRENT.get();
        if (captured == null) {
            return action;
        }
        return () -> {
            // Saves the running thread's own span so it is restored after the action, even when
            // the action throws.
            TraceContext before = CURRENT.get();
            CURRENT.set(captured);
            try {
                action.run();
            } finally {
                if (before == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(before);
                }
            }
        };
    }

    public static String newTraceId() {
        // 16 random bytes give the 32 hex digits of a trace id; 8 give the 16 of a span id.
        return hex(16);
    }

    public static String newSpanId() {
        return hex(8);
    }

    /** Trace id of the span opened most recently on any thread, or null. */
    public static String lastTraceId() {
        return lastTraceId;
    }

    public String traceId() {
        return traceId;
    }

    public String spanId() {
        return spanId;
    }

    public String parentSpanId() {
        return parentSpanId;
    }

    public String poolId() {
        return poolId;
    }

    public String groupId() {
        return groupId;
    }

    /** Milliseconds since this span was opened. */
    public long elapsedMs() {
        // Integer division truncates, so 1,999,999 ns reads as 1 ms.
        return (System.nanoTime() - startedNanos) / 1_000_000L;
    }

    /** The W3C traceparent header value: version 00, trace id, span id, sampled. */
    public String toTraceParentHeader() {
        // The trailing 01 sets the sampled flag.
        return "00-" + traceId + "-" + spanId + "-01";
    }

    private static String hex(int bytes) {
        byte[] raw = new byte[bytes];
        StringBuilder out = new StringBuilder(bytes * 2);
        do {
            RANDOM.nextBytes(raw);
            out.setLength(0);
            for (byte b : raw) {
                // Each byte gives two lower-case hex digits, high nibble first. Byte 0xA3 gives
                // "a3"; the 0xF mask drops the sign bits that >> 4 brings in on a negative byte.
                out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            // All-zero ids are invalid in trace context.
        } while (out.toString().matches("0+"));
        return out.toString();
    }
}

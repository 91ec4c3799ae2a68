/*
 * Writes telemetry events as one JSON object per line, appended to a UTF-8 file. Each public event
 * method builds its line with JsonLines outside any lock and hands it to the synchronized write().
 * write() opens the file on first use, flushes on a time interval and switches the sink off for
 * good on the first I/O error. Session beats and stage frames pass through the optional
 * RateSampler first; alerts and command records never do. close() also switches the sink off, so
 * later events are dropped.
 */
package xyz.torravia.multi.telemetry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * The threading contract is provided by the method-level synchronization. The
 * sink owns a lazily-created buffered writer and turns a write failure into a
 * one-time degraded/no-op state.
 */
public final class NdjsonTelemetrySink implements TelemetryEventSink {

    /**
     * Minimum milliseconds between flushes, measured with the injected clock.
     */
    static final long FLUSH_INTERVAL_MS = 1000L;

    private final Path file;

    private final LongSupplier clock;

    /**
     * Optional sampler for the periodic streams; {@code null} emits every event.
     */
    private final RateSampler sampler;

    /**
     * Null until the first write opens the file, and null again after close().
     */
    private BufferedWriter writer;

    /**
     * Once set, by an I/O failure or by close(), every later write is dropped.
     */
    private boolean failed;

    /**
     * Starts at 0, so the first write flushes whenever the clock already reads 1000 or more. Lines
     * written within the interval after a flush stay buffered until a later write crosses the
     * interval or close() runs.
     */
    private long lastFlushMs;

    public NdjsonTelemetrySink(Path file, LongSupplier clock) {
        this(file, clock, null);
    }

    /**
     * @param sampler sampler for the session and stage-frame streams;
     * {@code null} leaves emission unconditional.
     */
    public NdjsonTelemetrySink(Path file, LongSupplier clock, RateSampler sampler) {
        this.file = file;
        this.clock = clock;
        this.sampler = sampler;
    }

    /**
     * Appends one JSON-lines record. The writer is created lazily so
     * construction never touches the filesystem; if file creation or a later
     * append fails, the sink disables itself with one stderr notice and never
     * rethrows. Buffered records are flushed at most once per interval.
     */
    private synchronized void write(String json) {
        if (failed) {
            return;
        }

        try {
            if (writer == null) {
                // Uses the absolute path so that a bare relative file name still yields a parent
                // directory to create.
                Path parent = file.toAbsolutePath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }

                // CREATE with APPEND keeps existing lines and adds new ones at the end.
                OutputStream stream = Files.newOutputStream(file,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                writer = new BufferedWriter(new OutputStreamWriter(stream,
                        StandardCharsets.UTF_8));
            }

            writer.write(json);
            writer.write('\n');

            long now = clock.getAsLong();
            // Example: with the last flush at 5000, a write at 5600 stays buffered. A write at
            // 6000 flushes both lines and sets lastFlushMs to 6000.
            if (now - lastFlushMs >= FLUSH_INTERVAL_MS) {
                writer.flush();
                lastFlushMs = now;
            }
        } catch (IOException e) {
            failed = true;

            // Only the exception class name is printed, and only once, since failed stops every
            // later write.
            System.err.println("telemetry file disabled: " + e.getClass().getSimpleName());
        }
    }

    @Override
    public void alert(AlertEvent event) {
        // Trace and span ids are added only when TraceContext.current() returns a context.
        TraceContext trace = TraceContext.current();

        JsonLines line = new JsonLines()
                .string("event", "alert")
                .number("atMs", clock.getAsLong());
        if (trace != null) {
            line.string("traceId", trace.traceId())
                .string("spanId", trace.spanId());
        }
        // The cause enum is written by name, so renaming a constant changes the file content.
        line.number("slot", event.slot())
                .string("alertId", event.alertId())
                .number("tier", event.tier())
                .string("cause", event.cause().name())
                .number("raisedAtMs", event.raisedAtMs())
                .number("clearedAtMs", event.clearedAtMs());
        write(line.end());
    }

    @Override
    public synchronized void close() {
        // close() shares the lock with write(), so it cannot cut into a line being appended.
        BufferedWriter w = writer;
        if (w != null) {
            try {
                w.close();
            } catch (IOException ignored) {
                // Close failures are ignored.
            }
            writer = null;
        }
        failed = true;
    }

    @Override
    public void commandApplied(int slot, String kind, String type, CommandOrigin origin,
            String commandId, long configRevision) {
        TraceContext trace = TraceContext.current();

        JsonLines line = new JsonLines()
                .string("event", "commandApplied")
                .number("atMs", clock.getAsLong());
        if (trace != null) {
            line.string("traceId", trace.traceId())
                .string("spanId", trace.spanId());
        }
        line.number("slot", slot)
                .string("kind", kind)
                .string("type", type)
                .string("origin", origin.name())
                .string("commandId", commandId)
                .number("revision", configRevision);
        write(line.end());
    }

    @Override
    public void sessionTelemetry(SessionTelemetrySnapshot snapshot) {
        // The counter is kept per slot, so each slot independently writes its 1st, 11th, 21st and
        // later beats.
        if (sampler != null
                && !sampler.sampleEveryN("session.beat." + snapshot.slot(), 10)) {
            return;
        }

        write(new JsonLines()
                .string("event",               "sessionTelemetry")
                .number("atMs",                clock.getAsLong())
                .number("slot",                snapshot.slot())
                .string("loginState",          snapshot.loginState().name())
                .number("level",               snapshot.level())
                .number("hp",                  snapshot.hp())
                .number("maxHp",               snapshot.maxHp())
                .number("mp",                  snapshot.mp())
                .number("maxMp",               snapshot.maxMp())
                .number("mapId",               snapshot.mapId())
                .number("zoneId",              snapshot.zoneId())
                .number("bagFreeSlots",        snapshot.bagFreeSlots())
                .string("autoActivity",        snapshot.autoActivity().name())
                .string("manualOverride",      snapshot.manualOverride().name())
                .number("openDialogWaitSeconds", snapshot.openDialogWaitSeconds())
                .number("tickP99Ms",           snapshot.tickP99Ms())
                .number("fps",                 snapshot.fps())
                .number("configRevision",      snapshot.configRevision())
                .end());
    }

    @Override
    public void stageFrame(int heroSlot, int stageSlots,
            int cadenceLevel, long averageFrameMicros, long newFrames) {
        // All stage frames share one counter, so only the 1st, 61st, 121st and later calls are
        // written.
        if (sampler != null
                && !sampler.sampleEveryN("stage.frame", 60)) {
            return;
        }

        write(new JsonLines()
                .string("event", "stageFrame")
                .number("atMs", clock.getAsLong())
                .number("heroSlot", heroSlot)
                .number("stageSlots", stageSlots)
                .number("cadenceLevel", cadenceLevel)
                .number("averageFrameMicros", averageFrameMicros)
                .number("newFrames", newFrames)
                .end());
    }
}

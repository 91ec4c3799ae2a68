/*
 * Buffers fleet events in memory and, on each flush, appends them as one JSON line apiece to a
 * file per calendar day in the configured zone. record adds to a bounded queue, and flush groups
 * that queue by day file, clears it, then appends each group. read flushes first so its scan
 * covers everything recorded, then walks the day files oldest first, keeping a sliding window of
 * the newest matches. toJson and parse are the two halves of the line format, so a field added to
 * one needs adding to the other. All public state changes happen under the instance lock.
 */
package xyz.torravia.multi.fleet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;

/**
 * The fleet's event log: recorded events are buffered and appended by {@link #flush()} as one
 * JSON object a line to {@code fleet-events/fleet-events-yyyyMMdd.ndjson} under the data
 * directory, one file per day of the event. Events that do not fit the buffer or fail to write
 * are dropped and counted.
 */
public final class FleetEventLog implements FleetEventSink {

    /**
     * Once this many events wait for a flush, each further record is counted in dropped instead of
     * queued.
     */
    static final int MAX_PENDING = 10_000;
    /**
     * Locale.ROOT keeps the digits ASCII whatever the default locale. yyyyMMdd makes file names
     * sort lexically in date order, which read depends on.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);

    /**
     * Only a resolved path; flush creates the directory the first time it has something to write.
     */
    private final Path dir;
    /**
     * Picks the day file of each event: an event at 23:30 UTC goes to the next day's file in a
     * zone one or more hours ahead of UTC.
     */
    private final ZoneId zone;
    /**
     * FIFO of events not yet written, guarded by the instance lock, never longer than MAX_PENDING.
     */
    private final ArrayDeque<FleetEvent> pending = new ArrayDeque<>();
    /**
     * Running total that only grows: buffer overflows plus events in files whose append failed.
     */
    private long dropped;

    public FleetEventLog(Path dataDir, ZoneId zone) {
        if (dataDir == null || zone == null) {
            throw new IllegalArgumentException("dataDir and zone are required");
        }
        this.dir = dataDir.resolve("fleet-events");
        this.zone = zone;
    }

    /** The periodic flush task's body. */
    public static void flushLog(FleetEventLog log) {
        log.flush();
    }

    @Override
    public synchronized void record(FleetEvent event) {
        // A null event is ignored and does not count as dropped.
        if (event == null) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            dropped++;
            return;
        }
        pending.addLast(event);
    }

    /** Appends the buffered events to their day files. */
    public synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        // TreeMap orders the writes by file name, which is date order. One StringBuilder per file
        // lets each file get a single write call.
        Map<String, StringBuilder> byFile = new TreeMap<>();
        // Per-file counts let a failed write add exactly that file's events to dropped.
        Map<String, Integer> counts = new TreeMap<>();
        for (FleetEvent e : pending) {
            // The day comes from the event's own timestamp, not the flush time, so an event
            // flushed after midnight still lands in the file of the day it happened.
            String file = "fleet-events-" + DAY.format(Instant.ofEpochMilli(e.atMs()).atZone(zone)) + ".ndjson";
            byFile.computeIfAbsent(file, k -> new StringBuilder()).append(toJson(e)).append('\n');
            counts.merge(file, 1, Integer::sum);
        }
        // Cleared before writing, so events whose write fails are never retried. They are only
        // counted.
        pending.clear();
        for (Map.Entry<String, StringBuilder> entry : byFile.entrySet()) {
            try {
                // Done for every file, so a failure here drops only that file's events and the
                // next file tries again.
                Files.createDirectories(dir);
                // CREATE with APPEND starts a new day file or extends an existing one, keeping
                // earlier flushes.
                Files.write(dir.resolve(entry.getKey()), entry.getValue().toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                // For example, three buffered events for one day and a disk error on its file add
                // 3 to dropped, while the other days' files are still attempted.
                dropped += counts.get(entry.getKey());
            }
        }
    }

    /** Events lost to a full buffer or a failed write. */
    public synchronized long droppedCount() {
        return dropped;
    }

    /**
     * Flushes, then reads the logged events at or after {@code sinceMs}: the newest {@code max}
     * of them when more match, in log order. Lines that do not parse are skipped.
     */
    public synchronized List<FleetEvent> read(long sinceMs, int max) {
        // Runs under the same lock, so events recorded before the call are on disk before the scan
        // unless their write failed.
        flush();
        ArrayDeque<FleetEvent> window = new ArrayDeque<>();
        // A max of zero or less gives an empty list. A missing directory means nothing has been
        // logged yet.
        if (max <= 0 || !Files.isDirectory(dir)) {
            return new ArrayList<>(window);
        }
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // The name filter skips unrelated files. Sorting by path puts the oldest day first,
            // matching the lexical order of DAY.
            s.filter(p -> p.getFileName().toString().startsWith("fleet-events-")
                    && p.getFileName().toString().endsWith(".ndjson")).sorted().forEach(files::add);
        } catch (IOException e) {
            return new ArrayList<>(window);
        }
        JsonReader parser = new JsonReader();
        for (Path file : files) {
            try (BufferedReader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                String line;
                while ((line = in.readLine()) != null) {
                    FleetEvent e = parse(parser, line);
                    if (e != null && e.atMs() >= sinceMs) {
                        // Keeps only the newest max matches: with max 2 and matches A, B, C, C
                        // evicts A and the result is [B, C].
                        if (window.size() == max) {
                            window.removeFirst();
                        }
                        window.addLast(e);
                    }
                }
            } catch (IOException e) {
                // an unreadable file adds nothing
            }
        }
        return new ArrayList<>(window);
    }

    private static String toJson(FleetEvent e) {
        Writer out = new StringWriter(256);
        JsonWriter w = new JsonWriter(out);
        // Plain JSON output with quoted names, one object per call, so each event becomes exactly
        // one line.
        w.setOutputType(JsonWriter.OutputType.json);
        try {
            w.object()
                    .set("schemaVersion", e.schemaVersion())
                    .set("eventId", e.eventId())
                    .set("atMs", e.atMs())
                    .set("traceId", e.traceId())
                    .set("spanId", e.spanId())
                    .set("parentSpanId", e.parentSpanId())
                    .set("kind", e.kind().name())
                    .set("name", e.name())
                    .set("level", e.level())
                    .set("outcome", e.outcome())
                    .set("durationMs", e.durationMs())
                    .set("slot", e.slot())
                    .set("poolId", e.poolId())
                    .set("groupId", e.groupId())
                    .set("origin", e.origin().name())
                    .set("reason", e.reason())
                    .set("commandId", e.commandId())
                    .set("summary", e.summary())
                    .object("attrs");
            // Attribute values go to the writer as they are, nested under attrs.
            for (Map.Entry<String, Object> attr : e.attrs().entrySet()) {
                w.set(attr.getKey(), attr.getValue());
            }
            // The first pop closes attrs, the second closes the event object.
            w.pop().pop();
        } catch (IOException impossible) {
            // A StringWriter target gives no real I/O failure, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(impossible);
        }
        return out.toString();
    }

    private static FleetEvent parse(JsonReader parser, String line) {
        try {
            JsonValue o = parser.parse(line);
            if (o == null || !o.isObject()) {
                return null;
            }
            // Missing fields take defaults: current schema version, atMs 0, slot -1, origin
            // SYSTEM. kind has no default, so a missing or unknown kind throws and the line is
            // skipped.
            FleetEvent.Builder b = FleetEvent.builder()
                    .schemaVersion(o.getInt("schemaVersion", FleetEvent.SCHEMA_VERSION))
                    .eventId(o.getString("eventId", null))
                    .atMs(o.getLong("atMs", 0L))
                    .traceId(o.getString("traceId", null))
                    .spanId(o.getString("spanId", null))
                    .parentSpanId(o.getString("parentSpanId", null))
                    .kind(FleetEvent.Kind.valueOf(o.getString("kind")))
                    .name(o.getString("name", null))
                    .level(o.getString("level", null))
                    .outcome(o.getString("outcome", null))
                    .durationMs(o.getLong("durationMs", 0L))
                    .slot(o.getInt("slot", -1))
                    .poolId(o.getString("poolId", null))
                    .groupId(o.getString("groupId", null))
                    .origin(CommandOrigin.valueOf(o.getString("origin", CommandOrigin.SYSTEM.name())))
                    .reason(o.getString("reason", null))
                    .commandId(o.getString("commandId", null))
                    .summary(o.getString("summary", null));
            JsonValue attrs = o.get("attrs");
            for (JsonValue a = attrs == null ? null : attrs.child; a != null; a = a.next) {
                // Booleans, whole numbers (through number), doubles and strings are kept. Any
                // other attribute value, such as a nested object or array, is stored as null.
                b.attr(a.name, a.isBoolean() ? Boolean.valueOf(a.asBoolean())
                        : a.isLong() ? number(a.asLong())
                        : a.isDouble() ? Double.valueOf(a.asDouble())
                        : a.isString() ? a.asString() : null);
            }
            return b.build();
        } catch (RuntimeException malformed) {
            // Any runtime failure, whether bad JSON, an unknown enum name or the builder rejecting
            // a value, turns the line into a skipped null.
            return null;
        }
    }

    private static Object number(long v) {
        // Whole numbers are narrowed to Integer when the cast loses nothing: 42 becomes an
        // Integer, 5000000000 stays a Long.
        return v == (int) v ? (Object) Integer.valueOf((int) v) : Long.valueOf(v);
    }
}

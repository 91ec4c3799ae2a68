/*
 * Builds a redacted diagnostics zip under dataDir/diagnostics from the event log, topology,
 * session snapshots, an edge probe result and files on disk. export resolves defaults, picks an
 * unused file name, then writes entries in a fixed order: the generated manifest, the topology
 * summary and the probe trace first, then copies of event, telemetry, log and crash files. Every
 * copied file passes through writeRedactedFileEntry, which keeps only a tail of whole lines and
 * redacts each line before writeEntry stores it. Owner-only POSIX permissions are applied to the
 * folder and to the finished zip where the file system allows it.
 */
package xyz.torravia.multi.telemetry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.LinkEndpoint;

/** Xuất diagnostics zip đã redact; thư mục và file chỉ cho owner. */
public final class DiagnosticsBundleExporter {
    /**
     * Gives the zip name a timestamp to the second, so two exports in the same second share it and
     * the later one falls to the numbered suffix loop in export.
     */
    private static final DateTimeFormatter FILE_TS = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);
    /**
     * Tail caps in bytes: 5 << 20 is 5,242,880 and 1 << 20 is 1,048,576. The larger cap applies to
     * event and telemetry files, the smaller one to logs and crash reports.
     */
    private static final int MAX_TELEMETRY_TAIL_BYTES = 5 << 20; // 5 MiB
    private static final int MAX_LOG_TAIL_BYTES = 1 << 20; // 1 MiB
    /**
     * Per-directory cap: copyRecentLogs keeps only this many of the newest files from logs/ and,
     * separately, from crash-reports/.
     */
    private static final int MAX_LOG_FILES = 2;
    /**
     * Read, write and execute for the owner only, on the diagnostics directory; FILE_PERMS drops
     * execute for the zip itself.
     */
    private static final Set<PosixFilePermission> DIR_PERMS = EnumSet.of(
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);
    private static final Set<PosixFilePermission> FILE_PERMS = EnumSet.of(
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);

    private DiagnosticsBundleExporter() {}

    /** Xuất zip từ dataDir (fleet-events/ + fleet-telemetry.ndjson + logs/ + crash-reports/). */
    public static Path export(Path dataDir, FleetEventLog eventLog, TopologySnapshot topology,
            List<SessionTelemetrySnapshot> sessions, LongSupplier clock, ZoneId zone) throws IOException {
        // Passes a null probe, so the edge trace entry comes from CloudflareEdgeProbe.offline with
        // the reason NotProbed.
        return export(dataDir, eventLog, topology, sessions, clock, zone, null);
    }

    /**
     * Xuất zip: manifest, fleet-config-summary, cloudflare-edge-trace.json,
     * fleet-events/, fleet-telemetry.ndjson, logs/, crash-reports/. Mọi redact qua
     * {@link TelemetryRedactor#redactLogLine}.
     * @param edgeProbe null → dùng {@link CloudflareEdgeProbe#offline(long,String)}
     */
    public static Path export(Path dataDir, FleetEventLog eventLog, TopologySnapshot topology,
            List<SessionTelemetrySnapshot> sessions, LongSupplier clock, ZoneId zone,
            CloudflareEdgeProbe.ProbeResult edgeProbe) throws IOException {
        // Only dataDir is required; every other argument may be null and either gets a default or
        // is skipped below.
        if (dataDir == null) throw new IllegalArgumentException("dataDir is required");
        // This single time value drives both the file name and exportedAtMs in the manifest, so
        // the two agree.
        long now = clock != null ? clock.getAsLong() : System.currentTimeMillis();
        ZoneId zid = zone != null ? zone : ZoneId.of("Asia/Saigon");
        // Flushed before any fleet-events file is read below.
        if (eventLog != null) eventLog.flush();
        CloudflareEdgeProbe.ProbeResult probe = edgeProbe != null
                ? edgeProbe : CloudflareEdgeProbe.offline(now, "NotProbed");
        Path diagDir = dataDir.resolve("diagnostics");
        Files.createDirectories(diagDir);
        setPosixPermissionsSafe(diagDir, DIR_PERMS);
        // A negative clock value is clamped to the epoch before formatting.
        String ts = FILE_TS.format(Instant.ofEpochMilli(Math.max(0, now)).atZone(zid));
        Path target = diagDir.resolve("nso-diagnostics-" + ts + ".zip");
        int seq = 1;
        // Never overwrites: if nso-diagnostics-<ts>.zip exists it tries -1, then -2, and so on
        // until a name is free.
        while (Files.exists(target)) {
            target = diagDir.resolve("nso-diagnostics-" + ts + "-" + seq + ".zip");
            seq++;
        }
        // Entry names are encoded as UTF-8; the zip is finished when this block closes the stream,
        // before permissions are set.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(target), StandardCharsets.UTF_8)) {
            writeEntry(zos, "manifest.json", buildManifestJson(
                    now, eventLog, sessions));
            writeEntry(zos, "fleet-config-summary.json", buildTopologySummaryJson(topology));
            writeEntry(zos, "cloudflare-edge-trace.json",
                    TelemetryRedactor.redactLogLine(probe.toJson().trim()) + "\n");
            Path eventsDir = dataDir.resolve("fleet-events");
            if (Files.isDirectory(eventsDir)) {
                // Files are visited in name order, and only names shaped fleet-events-*.ndjson are
                // copied, matched case-sensitively, with no cap on how many.
                for (Path f : listRegularFiles(eventsDir)) {
                    String name = f.getFileName().toString();
                    if (name.startsWith("fleet-events-") && name.endsWith(".ndjson")) {
                        writeRedactedFileEntry(zos, "fleet-events/" + name, f, MAX_TELEMETRY_TAIL_BYTES);
                    }
                }
            }
            Path telemetry = dataDir.resolve("fleet-telemetry.ndjson");
            if (Files.isRegularFile(telemetry)) {
                writeRedactedFileEntry(zos, "fleet-telemetry.ndjson", telemetry, MAX_TELEMETRY_TAIL_BYTES);
            }
            // Both directories are optional; each contributes up to MAX_LOG_FILES entries under
            // its own prefix.
            copyRecentLogs(zos, dataDir.resolve("logs"), "logs/");
            copyRecentLogs(zos, dataDir.resolve("crash-reports"), "crash-reports/");
        }
        // Runs after the stream is closed; on file systems without a POSIX view the zip keeps its
        // default permissions.
        setPosixPermissionsSafe(target, FILE_PERMS);
        return target;
    }

    /**
     * Builds one JSON line. slotsLoginState maps slot_<n> to the login state name in input order;
     * null snapshots are skipped and a repeated slot overwrites the earlier value, so
     * openSlotsCount counts distinct slots. For example, snapshots for slots 1, 2, 1 give 2.
     */
    private static String buildManifestJson(long now, FleetEventLog eventLog, List<SessionTelemetrySnapshot> sessions) {
        long dropped = eventLog != null ? eventLog.droppedCount() : 0;
        // A missing trace id is written as an empty string rather than left out.
        String lastTrace = TraceContext.lastTraceId();
        Map<String, Object> loginStates = new LinkedHashMap<>();
        if (sessions != null) {
            for (SessionTelemetrySnapshot s : sessions) {
                if (s != null) loginStates.put("slot_" + s.slot(), s.loginState().name());
            }
        }
        return new JsonLines()
                .number("schemaVersion", 1)
                .string("env", HostEndpointSettings.current().environment())
                .string("webBase", LinkEndpoint.production().webBase())
                .number("exportedAtMs", now)
                .number("droppedEvents", dropped)
                .string("lastTraceId", lastTrace == null ? "" : lastTrace)
                .number("openSlotsCount", loginStates.size())
                .object("slotsLoginState", loginStates)
                .end() + "\n";
    }

    /**
     * Records counts only: each redacted pool id maps to its slot count and each redacted group id
     * to its pool count. A null topology gives the four totals at zero and no maps.
     */
    private static String buildTopologySummaryJson(TopologySnapshot topology) {
        if (topology == null) {
            return new JsonLines()
                    .number("groupsCount", 0).number("poolsCount", 0)
                    .number("profilesCount", 0).number("filtersCount", 0).end() + "\n";
        }
        Map<String, Object> poolSlots = new LinkedHashMap<>();
        for (FleetPool p : topology.pools()) {
            poolSlots.put(TelemetryRedactor.redactText(p.id()), p.slots().size());
        }
        Map<String, Object> groupPools = new LinkedHashMap<>();
        for (FleetGroup g : topology.groups()) {
            groupPools.put(TelemetryRedactor.redactText(g.id()), g.poolIds().size());
        }
        return new JsonLines()
                .number("groupsCount", topology.groups().size())
                .number("poolsCount", topology.pools().size())
                .number("profilesCount", topology.profiles().size())
                .number("filtersCount", topology.filters().size())
                .object("groupPoolCounts", groupPools)
                .object("poolSeatCounts", poolSlots)
                .end() + "\n";
    }

    /**
     * Candidates must end in .log, .txt or .ndjson after lowercasing and must not contain a
     * forbidden word; the newest MAX_LOG_FILES by modification time are copied. A missing
     * directory adds nothing.
     */
    private static void copyRecentLogs(ZipOutputStream zos, Path dir, String prefix) throws IOException {
        if (!Files.isDirectory(dir)) return;
        List<Path> files = listRegularFiles(dir);
        List<Path> top = new ArrayList<>();
        for (Path p : files) {
            String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
            if ((n.endsWith(".log") || n.endsWith(".txt") || n.endsWith(".ndjson"))
                    && !isForbiddenFileName(n)) {
                top.add(p);
            }
        }
        // Newest first. Files whose time can't be read count as 0 and sink to the end. The list
        // arrives sorted by name and List.sort is stable, so files with equal times keep name
        // order.
        top.sort(Comparator.comparingLong(DiagnosticsBundleExporter::lastModifiedSafe).reversed());
        int max = Math.min(MAX_LOG_FILES, top.size());
        for (int i = 0; i < max; i++) {
            Path f = top.get(i);
            writeRedactedFileEntry(zos, prefix + f.getFileName(), f, MAX_LOG_TAIL_BYTES);
        }
    }

    /**
     * Uses plain substring tests on the lowercased name, so any name containing one of the words
     * is excluded; for example monkey.log contains key and is skipped.
     */
    private static boolean isForbiddenFileName(String nameLower) {
        return nameLower.contains("vault") || nameLower.contains("secret") || nameLower.contains("token")
                || nameLower.contains("key") || nameLower.contains("owner") || nameLower.contains("password")
                || nameLower.contains("credential");
    }

    private static long lastModifiedSafe(Path p) {
        try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0; }
    }

    /**
     * Lists direct children only, leaving out subdirectories and their contents, sorted by file
     * name so callers see a stable order.
     */
    private static List<Path> listRegularFiles(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isRegularFile)
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .forEach(out::add);
        }
        return out;
    }

    /**
     * Best effort: a file system with no POSIX view returns null and is skipped, and the listed
     * exceptions are swallowed.
     */
    private static void setPosixPermissionsSafe(Path path, Set<PosixFilePermission> perms) {
        try {
            PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            if (view != null) view.setPermissions(perms);
        } catch (UnsupportedOperationException | IOException | SecurityException ignored) {
            // Windows hoặc FS không hỗ trợ POSIX — không chặn export
        }
    }

    /**
     * Stores the text as UTF-8 bytes in one entry, which is closed before returning.
     */
    private static void writeEntry(ZipOutputStream zos, String name, String text) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        zos.write(text.getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    /**
     * Reads the whole file into memory, keeps at most maxBytes from the end, redacts each line and
     * ends every line with a newline, including a last line that had none.
     */
    private static void writeRedactedFileEntry(ZipOutputStream zos, String entryName,
            Path source, int maxBytes) throws IOException {
        byte[] bytes = Files.readAllBytes(source);
        int start = 0;
        // The cut moves forward to just after a newline, so the tail starts on a whole line. For
        // example, a 6 MiB file with a 5 MiB cap starts at offset 1 MiB, then skips to the byte
        // after the next newline; if that range holds no newline, the entry is empty.
        if (bytes.length > maxBytes) {
            start = bytes.length - maxBytes;
            while (start < bytes.length && bytes[start - 1] != '\n') start++;
        }
        String chunk = new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
        StringBuilder redacted = new StringBuilder(chunk.length());
        // BufferedReader splits on \n, \r or \r\n, so every line ending becomes \n in the output.
        try (BufferedReader reader = new BufferedReader(new StringReader(chunk))) {
            String line;
            while ((line = reader.readLine()) != null) {
                redacted.append(TelemetryRedactor.redactLogLine(line)).append('\n');
            }
        }
        writeEntry(zos, entryName, redacted.toString());
    }
}

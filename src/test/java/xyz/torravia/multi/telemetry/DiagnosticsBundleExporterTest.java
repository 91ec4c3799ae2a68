/*
 * Runs DiagnosticsBundleExporter.export end to end in a temporary data directory. It seeds an
 * event log, raw log files and a one-pool topology, then exports a zip with a fixed clock. It
 * reopens the zip to check entry names, manifest and summary counters, and that emails, passwords
 * and IP addresses were redacted. A second export at the same instant checks the collision suffix
 * on the file name, and that null inputs still produce a summary.
 */
package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.TopologySnapshot;

public class DiagnosticsBundleExporterTest {

    /** 2024-01-01T00:00:00Z. */
    private static final long DAY = 1_704_067_200_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads every zip entry into a TreeMap keyed by entry name, so keySet comes out sorted and the
     * name assertion does not depend on the order in which the exporter wrote entries. Each body
     * is decoded as UTF-8.
     */
    private static Map<String, String> entries(Path zip) throws Exception {
        Map<String, String> out = new TreeMap<>();
        try (InputStream file = Files.newInputStream(zip); ZipInputStream in = new ZipInputStream(file)) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                out.put(e.getName(), bytes.toString(StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    @Test
    public void bundleHoldsManifestSummaryAndRedactedLogs() throws Exception {
        Path data = tmp.getRoot().toPath();
        FleetEventLog log = new FleetEventLog(data, ZoneOffset.UTC);
        // The summary holds an email address; the exported event file must show [email] in its
        // place.
        log.record(FleetEvent.builder().eventId("e1").atMs(DAY).kind(FleetEvent.Kind.LINK)
                .summary("mail a.b@example.com").build());
        Files.createDirectories(data.resolve("logs"));
        // app.log carries a password and an IP address, and both must be masked in the bundle.
        // vault-keys.log must not appear in the bundle at all.
        Files.write(data.resolve("logs/app.log"), "login password=hunter2 from 10.0.0.7\n".getBytes(StandardCharsets.UTF_8));
        Files.write(data.resolve("logs/vault-keys.log"), "x\n".getBytes(StandardCharsets.UTF_8));
        // Pool A has two seats, which the summary reports as poolSeatCounts A:2.
        FleetPool pool = new FleetPool("A", null, Arrays.asList(new PoolSlot("a1", PartyRole.LEADER),
                new PoolSlot("a2", PartyRole.MEMBER)), null, null);
        TopologySnapshot topology = new TopologySnapshot(
                Collections.singletonList(new FleetGroup("g1", null, Collections.singletonList("A"), null, null, null)),
                Collections.singletonList(pool), null, null, null, null);

        // The clock supplier returns DAY, so in UTC the name is stamped 20240101-000000. The list
        // holds one non-null snapshot and one null, and the manifest is expected to report slot_1
        // as IN_GAME and openSlotsCount 1.
        Path zip = DiagnosticsBundleExporter.export(data, log, topology,
                Arrays.asList(SessionTelemetrySnapshot.builder(1).loginState(LoginState.IN_GAME).build(), null),
                () -> DAY, ZoneOffset.UTC);
        assertEquals("nso-diagnostics-20240101-000000.zip", zip.getFileName().toString());
        Map<String, String> entries = entries(zip);
        // The names come in TreeMap order. vault-keys.log is absent, while the event file sits
        // under its fleet-events directory.
        assertEquals(Arrays.asList("cloudflare-edge-trace.json", "fleet-config-summary.json",
                "fleet-events/fleet-events-20240101.ndjson", "logs/app.log", "manifest.json"),
                Arrays.asList(entries.keySet().toArray()));
        String manifest = entries.get("manifest.json");
        assertTrue(manifest, manifest.contains("\"droppedEvents\":0") && manifest.contains("\"slot_1\":\"IN_GAME\"")
                && manifest.contains("\"openSlotsCount\":1"));
        String summary = entries.get("fleet-config-summary.json");
        assertTrue(summary, summary.contains("\"poolsCount\":1") && summary.contains("\"poolSeatCounts\":{\"A\":2}"));
        String events = entries.get("fleet-events/fleet-events-20240101.ndjson");
        assertTrue(events, events.contains("\"e1\"") && events.contains("[email]"));
        assertFalse(events.contains("example.com"));
        String app = entries.get("logs/app.log");
        assertFalse(app, app.contains("hunter2") || app.contains("10.0.0.7"));

        // Exporting again in the same millisecond must not overwrite the first zip, so the name
        // gains a -1 suffix. With a null log, topology and sessions, the summary still reports
        // poolsCount 0.
        Path second = DiagnosticsBundleExporter.export(data, null, null, null, () -> DAY, ZoneOffset.UTC);
        assertEquals("nso-diagnostics-20240101-000000-1.zip", second.getFileName().toString());
        assertTrue(entries(second).get("fleet-config-summary.json").contains("\"poolsCount\":0"));
    }
}

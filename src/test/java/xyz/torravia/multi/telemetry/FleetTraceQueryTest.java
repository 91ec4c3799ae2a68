/*
 * Writes fleet events through FleetEventLog into one NDJSON file per UTC day and reads them back,
 * both directly and through FleetTraceQuery filters and trace trees. It checks that trace and pool
 * ids come from an open TraceContext, and that attribute types and escaped text survive the round
 * trip. It also checks that a corrupt line is skipped, that reads keep the newest matches, and
 * that events which cannot be written are counted as dropped.
 */
package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.AutoDailyLoginTrace;
import xyz.torravia.multi.fleet.FleetEventLog;

public class FleetTraceQueryTest {

    /** 2024-01-01T00:00:00Z. */
    private static final long DAY = 1_704_067_200_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps the ids in list order, so assertions compare order as well as membership.
     */
    private static List<String> ids(List<FleetEvent> events) {
        List<String> out = new ArrayList<>();
        for (FleetEvent e : events) {
            out.add(e.eventId());
        }
        return out;
    }

    @Test
    public void loggedEventsReadBackByFilterAndByTraceTree() throws Exception {
        Path data = tmp.getRoot().toPath();
        FleetEventLog log = new FleetEventLog(data, ZoneOffset.UTC);
        String trace;
        // Events recorded while this root context is open are expected to carry its trace id and
        // the pool id pool-1, as the checks on e1 show.
        try (TraceContext root = TraceContext.open("pool-1", "g1")) {
            trace = root.traceId();
            log.record(FleetEvent.builder().eventId("e1").atMs(DAY + 300).kind(FleetEvent.Kind.COMMAND)
                    .slot(2).outcome("FAILED").attr("n", 7).attr("ok", true).build());
            // A nested context opened with nulls keeps the enclosing trace. e2 later reports the
            // same traceId and appears in traceTree(trace).
            try (TraceContext child = TraceContext.open(null, null)) {
                // e2 is stamped DAY+100, earlier than e1, so traceTree returns e2 first even
                // though e1 was recorded first.
                log.record(FleetEvent.builder().eventId("e2").atMs(DAY + 100).kind(FleetEvent.Kind.RULE)
                        .origin(CommandOrigin.RULE).summary("line\nbreak \"quoted\"").build());
            }
        }
        // This event is dated one day later, so it must land in the 20240102 file.
        log.record(AutoDailyLoginTrace.patchEvent(DAY + 86_400_000L, 3, "c9", true, CommandOrigin.USER, "why"));
        // Flushes so that both daily files exist on disk before the checks below.
        log.flush();
        assertTrue(Files.isRegularFile(data.resolve("fleet-events/fleet-events-20240101.ndjson")));
        assertTrue(Files.isRegularFile(data.resolve("fleet-events/fleet-events-20240102.ndjson")));
        // Appends a line that is not valid JSON. The queries below still find their events, so
        // reading skips lines that fail to parse.
        Files.write(data.resolve("fleet-events/fleet-events-20240101.ndjson"),
                "{not json\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        // A fresh log instance over the same directory, so the queries see what was written to the
        // files.
        FleetTraceQuery query = new FleetTraceQuery(new FleetEventLog(data, ZoneOffset.UTC));
        FleetEvent e1 = query.query(FleetTraceQuery.Filter.builder().slot(2).build()).get(0);
        assertEquals("pool-1", e1.poolId());
        assertEquals(7, e1.attrs().get("n"));
        assertEquals(true, e1.attrs().get("ok"));
        FleetEvent e2 = query.query(FleetTraceQuery.Filter.builder().origin(CommandOrigin.RULE).build()).get(0);
        assertEquals("line\nbreak \"quoted\"", e2.summary());
        // Outcome matching ignores case: the filter value failed finds e1, whose outcome is
        // FAILED.
        assertEquals(List.of("e1"), ids(query.query(FleetTraceQuery.Filter.builder().outcome("failed").build())));
        FleetEvent patch = query.query(FleetTraceQuery.Filter.builder().slot(3).kind(FleetEvent.Kind.PATCH)
                .namePrefix("auto.daily").build()).get(0);
        assertEquals("c9", patch.commandId());
        assertEquals(3, patch.attrs().get("targetSlot"));
        assertEquals(List.of("e2", "e1"), ids(query.traceTree(trace)));
        assertEquals(trace, e2.traceId());
        // untilMs DAY+1000 keeps e1 and e2 and excludes the patch event dated a day later.
        assertEquals(2, query.query(FleetTraceQuery.Filter.builder().untilMs(DAY + 1000).build()).size());
    }

    @Test
    public void theNewestMatchesAreKept() {
        FleetEventLog log = new FleetEventLog(tmp.getRoot().toPath(), ZoneOffset.UTC);
        for (int i = 0; i < 5; i++) {
            log.record(FleetEvent.builder().eventId("e" + i).atMs(DAY + i).kind(FleetEvent.Kind.UI).build());
        }
        // Since DAY+1, the candidates are e1 to e4; a limit of 2 keeps the newest two, still in
        // ascending order.
        assertEquals(List.of("e3", "e4"), ids(log.read(DAY + 1, 2)));
        assertEquals(List.of("e1", "e2", "e3", "e4"), ids(log.read(DAY + 1, 10)));
        assertEquals(List.of("e3", "e4"),
                ids(new FleetTraceQuery(log).query(FleetTraceQuery.Filter.builder().limit(2).build())));
    }

    @Test
    public void eventsThatCannotBeWrittenAreCountedAsDropped() throws Exception {
        // A regular file stands where the data directory should be, so nothing can be written
        // under it.
        File notADir = tmp.newFile("data");
        FleetEventLog log = new FleetEventLog(notADir.toPath(), ZoneOffset.UTC);
        log.record(FleetEvent.builder().atMs(DAY).kind(FleetEvent.Kind.UI).build());
        log.record(FleetEvent.builder().atMs(DAY).kind(FleetEvent.Kind.UI).build());
        // flushLog forces the pending writes. Both fail, so droppedCount is 2 and read finds
        // nothing.
        FleetEventLog.flushLog(log);
        assertEquals(2, log.droppedCount());
        assertTrue(log.read(0, 10).isEmpty());
    }
}

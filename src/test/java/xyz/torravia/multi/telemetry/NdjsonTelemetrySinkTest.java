package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

public class NdjsonTelemetrySinkTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneLinePerEventAndSamplesThePeriodicStreams() throws Exception {
        Path file = tmp.getRoot().toPath().resolve("logs/fleet-telemetry.ndjson");
        NdjsonTelemetrySink sink = new NdjsonTelemetrySink(file, () -> 5_000L, new RateSampler());
        sink.alert(new AlertEvent("a-1", 2, 3, AlertCause.DISCONNECTED, 100L, 0L, null));
        sink.commandApplied(2, "auto", "START", CommandOrigin.USER, "c-9", 7L);
        for (int i = 0; i < 11; i++) sink.sessionTelemetry(SessionTelemetrySnapshot.empty(1));
        sink.sessionTelemetry(SessionTelemetrySnapshot.empty(2));
        for (int i = 0; i < 61; i++) sink.stageFrame(1, 3, 2, 16_000L, 1L);
        sink.close();
        sink.alert(new AlertEvent("a-2", 1, 1, AlertCause.NO_FOOD, 1L, 0L, null));

        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        assertEquals(2 + 3 + 2, lines.size());
        assertEquals("{\"event\":\"alert\",\"atMs\":5000,\"slot\":2,\"alertId\":\"a-1\",\"tier\":3,"
                + "\"cause\":\"DISCONNECTED\",\"raisedAtMs\":100,\"clearedAtMs\":0}", lines.get(0));
        assertEquals("{\"event\":\"commandApplied\",\"atMs\":5000,\"slot\":2,\"kind\":\"auto\",\"type\":\"START\","
                + "\"origin\":\"USER\",\"commandId\":\"c-9\",\"revision\":7}", lines.get(1));
        // Slot 1 keeps beats 0 and 10, slot 2 its first; frames 0 and 60.
        assertTrue(lines.get(2).startsWith("{\"event\":\"sessionTelemetry\",\"atMs\":5000,\"slot\":1,\"loginState\":\"OFFLINE\""));
        assertTrue(lines.get(4).contains("\"slot\":2"));
        assertEquals("{\"event\":\"stageFrame\",\"atMs\":5000,\"heroSlot\":1,\"stageSlots\":3,\"cadenceLevel\":2,"
                + "\"averageFrameMicros\":16000,\"newFrames\":1}", lines.get(6));
    }

    @Test
    public void turnsItselfOffAfterAWriteError() throws Exception {
        Path dir = tmp.newFolder("taken").toPath();   // a directory where the file should be
        NdjsonTelemetrySink sink = new NdjsonTelemetrySink(dir, () -> 0L);
        sink.commandApplied(1, "k", "t", CommandOrigin.RULE, "c", 1L);
        Files.delete(dir);
        sink.commandApplied(1, "k", "t", CommandOrigin.RULE, "c", 1L);
        sink.close();
        assertTrue(Files.notExists(dir));
    }

    @Test
    public void jsonLinesQuotesAndKeepsOneRecordPerLine() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("i", 7);
        values.put("d", Double.NaN);
        values.put("b", true);
        values.put(null, "skipped");
        values.put("s", 'x');
        String line = new JsonLines()
                .string("q", "a\"b\\c\nd\u2028\u0001")
                .string("n", null)
                .doubleNumber("inf", Double.POSITIVE_INFINITY)
                .object("o", values)
                .object("e", null)
                .end();
        assertEquals("{\"q\":\"a\\\"b\\\\c\\nd\\u2028\\u0001\",\"n\":null,\"inf\":null,"
                + "\"o\":{\"i\":7,\"d\":null,\"b\":true,\"s\":\"x\"},\"e\":{}}", line);
    }
}

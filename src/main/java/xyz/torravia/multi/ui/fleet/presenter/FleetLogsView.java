/*
 * Keeps the logs view's settings (filter, tab, selected row, pause, clear point, push status) in
 * locked fields and turns them into a cached immutable view state on request. Every setter bumps
 * revision. state() rebuilds when the revision has changed or, while following live, once the
 * cached build is REREAD_MS old. build() reads either the frozen snapshot or a fresh query of at
 * most BUFFER events past the clear point. The copy actions read that same cached state, so their
 * indices match the rows shown. Export and push both write a diagnostics bundle; push uploads it
 * on a daemon thread and reports back through setPush.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.torravia.desktop.DesktopRunLog;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkHttp;
import xyz.torravia.multi.telemetry.DiagnosticsBundleExporter;
import xyz.torravia.multi.telemetry.FleetObservationService;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.telemetry.JsonLines;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.TerminalLogRow;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;

/**
 * State of the terminal logs view over the plane's event log: filter chip, view tab, row
 * selection, pause, clear, and the export / copy / push buttons. {@link #state()} builds a fresh
 * immutable {@link TerminalLogsViewState}.
 */
public final class FleetLogsView {
    /** Events the view keeps, as the header's "buffer n/500" tells. */
    static final int BUFFER = 500;
    /**
     * Route joined to the production endpoint's API URL for the bundle upload.
     */
    static final String PUSH_ROUTE = "/api/fleet/diagnostics";
    /**
     * Minimum age of a cached live build before state() queries the log again; a frozen view never
     * goes stale on this timer.
     */
    static final long REREAD_MS = 1_000L;
    /**
     * Millisecond row time stamps; Locale.ROOT keeps the digits the same whatever the default
     * locale.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS", Locale.ROOT);

    private final FleetConsolePresenter presenter;
    private final FleetEventLog log;
    private final FleetObservationService observation;
    private final Path dataDir;
    private final LinkHttp http;
    /**
     * Read once, so row times and exported bundles use the same zone for the life of the view.
     */
    private final ZoneId zone = ZoneId.systemDefault();

    private boolean paused;
    private int viewMode = TerminalLogsViewState.VIEW_TRACE_STACK;
    private int filter = TerminalLogsViewState.FILTER_ALL;
    /**
     * Index into the filtered rows, not into all events; -1 means no selection.
     */
    private int selected = -1;
    /**
     * Passed as sinceMs to every event query; 0 until clear() is first called.
     */
    private long clearedBeforeMs;
    /**
     * Rows shown while paused; null means the view follows the log, which also turns on the reread
     * timer in state().
     */
    private List<FleetEvent> frozen;
    private int pushStatus = TerminalLogsViewState.PUSH_IDLE;
    private String pushBanner = "";
    /**
     * Bumped by every change of the view; state() compares it with builtRevision to decide whether
     * to rebuild.
     */
    private long revision;
    private TerminalLogsViewState built;
    private long builtRevision = -1;
    private long builtAtMs;

    FleetLogsView(FleetConsolePresenter presenter, FleetControlPlane plane, Path dataDir, LinkHttp http) {
        this.presenter = presenter;
        // The event log and the observation service are taken from the plane once. The presenter
        // is kept for clipboard and snapshot calls.
        this.log = plane.eventLog();
        this.observation = plane.observation();
        this.dataDir = dataDir;
        this.http = http;
    }

    public synchronized void selectFilter(int filter) {
        this.filter = filter;
        // The index refers to the rows under the old filter, so keeping it would select a
        // different event.
        selected = -1;
        revision++;
    }

    public synchronized void selectViewMode(int mode) {
        viewMode = mode;
        revision++;
    }

    /** Pause / Lock freezes the rows shown; Resume Live follows the log again. */
    public synchronized void togglePause() {
        paused = !paused;
        // Pausing snapshots the current query result, so new log entries cannot shift the rows.
        // Resuming drops the snapshot and reads the log again.
        frozen = paused ? events() : null;
        revision++;
    }

    /** Cuối log: back to the live tail. */
    public synchronized void follow() {
        paused = false;
        frozen = null;
        selected = -1;
        revision++;
    }

    /** Hides every event logged so far; the log itself keeps them. */
    public synchronized void clear() {
        // One past now, so the since bound lies beyond every event stamped up to and including
        // this millisecond.
        clearedBeforeMs = System.currentTimeMillis() + 1;
        // While paused, the snapshot becomes an empty list so the cleared rows vanish at once
        // instead of at resume. While live, null keeps the view following the log.
        frozen = paused ? Collections.<FleetEvent>emptyList() : null;
        selected = -1;
        revision++;
    }

    public synchronized void selectRow(int index) {
        selected = index;
        revision++;
    }

    /** Copy Raw Stack: the selected row's JSON and stack, else every row shown. */
    public void copyRaw() {
        // Uses state() so the indices are those of the rows on screen. selectedRowIndex is -1 when
        // the stored selection falls outside them.
        TerminalLogsViewState s = state();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.rows.size(); i++) {
            // With a selection only that row is copied; with none, every shown row is copied in
            // order.
            if (s.selectedRowIndex >= 0 && i != s.selectedRowIndex) continue;
            TerminalLogRow row = s.rows.get(i);
            out.append(row.rawJsonBlock).append('\n');
            for (String line : row.stackLines) out.append(line).append('\n');
        }
        presenter.copyText(out.toString());
    }

    public void copyTraceId() {
        TerminalLogsViewState s = state();
        // Bounds-checked against the built rows; with no selection nothing is copied.
        if (s.selectedRowIndex >= 0 && s.selectedRowIndex < s.rows.size()) {
            presenter.copyText(s.rows.get(s.selectedRowIndex).traceId);
        }
    }

    /** Export .ZIP: writes the diagnostics bundle under the data directory and returns it. */
    public Path exportZip() throws IOException {
        // An IOException reaches the caller and leaves the banner as it was.
        Path zip = bundle();
        setPush(TerminalLogsViewState.PUSH_IDLE, "Đã xuất " + zip.getFileName());
        return zip;
    }

    private Path bundle() throws IOException {
        // The clock is passed as a method reference, so the exporter reads the time when it runs.
        return DiagnosticsBundleExporter.export(dataDir, log, presenter.topologySnapshot(),
                presenter.sessionSnapshots(), System::currentTimeMillis, zone);
    }

    /** Push: exports the bundle and sends it to the fleet web service on a thread of its own. */
    public void push() {
        synchronized (this) {
            // A push while one is already sending is ignored; the lock is held only for this
            // check.
            if (pushStatus == TerminalLogsViewState.PUSH_SENDING) return;
        }
        // Set before the thread starts, so state() shows the sending status at once and further
        // clicks return early.
        setPush(TerminalLogsViewState.PUSH_SENDING, "Đang đẩy bundle...");
        Thread t = new Thread(this::sendBundle, "fleet-logs-push");
        // A daemon thread, so an unfinished upload does not keep the JVM running at exit.
        t.setDaemon(true);
        t.start();
    }

    private void sendBundle() {
        try {
            Path zip = bundle();
            // JSON body with the file name and the whole zip as Base64; the file is read fully
            // into memory first.
            String body = new JsonLines()
                    .string("name", zip.getFileName().toString())
                    .string("zipBase64", Base64.getEncoder().encodeToString(Files.readAllBytes(zip)))
                    .end();
            LinkHttp.Response r = http.send("POST", LinkEndpoint.production().apiUrl(PUSH_ROUTE), null, body);
            // 202 is tested before ok() so an accepted answer gets its own status. Any other
            // success code is PUSH_OK, and anything else is an error showing the code.
            if (r.status() == 202) {
                setPush(TerminalLogsViewState.PUSH_EDGE_202, "Edge đã nhận (202) · " + zip.getFileName());
            } else if (r.ok()) {
                setPush(TerminalLogsViewState.PUSH_OK, "Đã đẩy " + zip.getFileName());
            } else {
                setPush(TerminalLogsViewState.PUSH_ERROR, "Đẩy thất bại: HTTP " + r.status());
            }
        } catch (IOException | RuntimeException e) {
            setPush(TerminalLogsViewState.PUSH_ERROR, "Đẩy thất bại: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Called from the push thread as well as the UI thread. The revision bump makes the next
     * state() show the new banner.
     */
    private synchronized void setPush(int status, String banner) {
        pushStatus = status;
        pushBanner = banner;
        revision++;
    }

    public synchronized int pushStatus() {
        return pushStatus;
    }

    private List<FleetEvent> events() {
        // At most BUFFER events past the clear point, read through the observation service.
        return observation.queryEvents(FleetTraceQuery.Filter.builder().sinceMs(clearedBeforeMs).limit(BUFFER).build());
    }

    /**
     * The view as it stands; the log is read again after a change of the view, or at most once
     * per {@link #REREAD_MS} while it follows the log live.
     */
    public synchronized TerminalLogsViewState state() {
        long now = System.currentTimeMillis();
        // Example: a live build made at 10,000 ms is returned again at 10,999 and rebuilt at
        // 11,000. While paused, only a revision change triggers a rebuild.
        if (built == null || builtRevision != revision || frozen == null && now - builtAtMs >= REREAD_MS) {
            built = build();
            builtRevision = revision;
            builtAtMs = now;
        }
        return built;
    }

    private TerminalLogsViewState build() {
        // A paused build uses only the snapshot and does not query the log.
        List<FleetEvent> all = frozen != null ? frozen : events();
        // One counter for each filter value 0 to 4, in the order of the chip labels below.
        int[] counts = new int[5];
        List<TerminalLogRow> rows = new ArrayList<>();
        // A JSON line is built for every event, not only the filtered ones; the state carries the
        // full array.
        String[] ndjson = new String[all.size()];
        for (int i = 0; i < all.size(); i++) {
            FleetEvent e = all.get(i);
            ndjson[i] = json(e);
            for (int f = 0; f < counts.length; f++) {
                if (matches(f, e)) counts[f]++;
            }
            // Only events passing the current filter become rows; each reuses the JSON already
            // built for it.
            if (matches(filter, e)) rows.add(row(e, ndjson[i]));
        }
        String[] chips = {
                "ALL (" + counts[0] + ")",
                "EXCEPTIONS / WARN / ERR (" + counts[1] + ")",
                "KERNEL / SAFEPOINT (" + counts[2] + ")",
                "HTTP / CF-RAY (" + counts[3] + ")",
                "LOGIN / SLOT (" + counts[4] + ")"
        };
        // A stored index past the end of the filtered rows (the log may have changed since the
        // click) gives no selection. The state then reports -1, while the field keeps its value.
        TerminalLogRow sel = selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
        // Trace of the last event in the list, or a dash when there are none.
        String lastTrace = all.isEmpty() ? "—" : all.get(all.size() - 1).traceId();
        // For example 37 events give "buffer 37/500".
        String header = "tty://fleet36-diagnostics · " + (paused ? "PAUSED" : "LIVE STREAM")
                + " · buffer " + all.size() + "/" + BUFFER + " · trace " + lastTrace;
        String inspectorTitle = sel == null ? TerminalLogsViewState.EMPTY.inspectorTitle
                : "SPAN " + sel.spanId + " · TRACE " + sel.traceId;
        String[] inspector = sel == null ? null : inspectorLines(sel);
        return new TerminalLogsViewState(revision, paused, viewMode, filter, chips, header, rows,
                DesktopRunLog.lines(), ndjson, sel == null ? -1 : selected, inspectorTitle, inspector, pushStatus,
                pushBanner);
    }

    /** Filter chips by index: all, warnings and errors, kernel, link/HTTP, login. */
    private static boolean matches(int filter, FleetEvent e) {
        switch (filter) {
            case TerminalLogsViewState.FILTER_ERRORS:
                // && binds tighter than ||, so this matches any non-INFO level, or an INFO event
                // whose outcome is neither OK nor APPLIED. For example, INFO with FAILED matches
                // and INFO with OK does not.
                return !"INFO".equals(e.level()) || !"OK".equals(e.outcome()) && !"APPLIED".equals(e.outcome());
            case TerminalLogsViewState.FILTER_KERNEL:
                return e.kind() == FleetEvent.Kind.COMMAND || e.kind() == FleetEvent.Kind.PATCH
                        || e.kind() == FleetEvent.Kind.SESSION || e.name().startsWith("kernel.");
            case TerminalLogsViewState.FILTER_HTTP:
                return e.kind() == FleetEvent.Kind.LINK || e.name().startsWith("http.");
            case TerminalLogsViewState.FILTER_LOGIN:
                return e.kind() == FleetEvent.Kind.LOGIN;
            // Any other value, FILTER_ALL included, accepts every event.
            default:
                return true;
        }
    }

    private TerminalLogRow row(FleetEvent e, String json) {
        // For example 14:03:07.125, in the view's zone.
        String time = TIME.format(Instant.ofEpochMilli(e.atMs()).atZone(zone));
        String main = time + " " + e.level() + " " + e.name()
                + (e.effectiveSlot() > 0 ? " slot#" + e.effectiveSlot() : "")
                + (e.summary().isEmpty() ? "" : " · " + e.summary());
        Object stack = e.attrs().get("stack");
        // Only a String stack attribute is split into lines; anything else gives null.
        String[] stackLines = stack instanceof String ? ((String) stack).split("\n") : null;
        // Either an ERROR level or a FAILED outcome gives DANGER, ahead of WARN; everything else
        // is INFO.
        FleetTone tone = "ERROR".equals(e.level()) || "FAILED".equals(e.outcome()) ? FleetTone.DANGER
                : "WARN".equals(e.level()) ? FleetTone.WARN : FleetTone.INFO;
        return new TerminalLogRow(e.eventId(), e.traceId(), e.spanId(), e.parentSpanId(), e.level(),
                e.kind().name(), e.effectiveSlot(), main, stackLines, json, tone);
    }

    private static String[] inspectorLines(TerminalLogRow row) {
        List<String> lines = new ArrayList<>();
        // Splits the one-line JSON at each comma-quote and puts back the quote that split drops,
        // so each key starts a line. For example, {"a":1,"b":2} becomes {"a":1 and "b":2. A string
        // value containing comma-quote is split as well.
        for (String part : row.rawJsonBlock.split(",\"")) lines.add(lines.isEmpty() ? part : "\"" + part);
        Collections.addAll(lines, row.stackLines);
        return lines.toArray(new String[0]);
    }

    private static String json(FleetEvent e) {
        // Fixed key order. The raw slot is written here, while the row text shows effectiveSlot.
        return new JsonLines()
                .string("eventId", e.eventId())
                .number("atMs", e.atMs())
                .string("traceId", e.traceId())
                .string("spanId", e.spanId())
                .string("parentSpanId", e.parentSpanId())
                .string("kind", e.kind().name())
                .string("name", e.name())
                .string("level", e.level())
                .string("outcome", e.outcome())
                .number("slot", e.slot())
                .string("poolId", e.poolId())
                .string("origin", e.origin().name())
                .string("summary", e.summary())
                .object("attrs", e.attrs())
                .end();
    }
}

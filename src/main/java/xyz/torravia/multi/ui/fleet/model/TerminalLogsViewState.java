/*
 * Holds the state of the terminal log screen: view mode, active filter, filter chip labels, header
 * line, log rows, raw stdout and NDJSON lines, selected row, inspector title and lines, and push
 * status with banner. Int constants name the view modes, filters and push states. The constructor
 * clamps view mode and filter into their ranges but stores the selected index and push status as
 * given. Null inputs become empty strings, shared empty arrays or an empty list, and non-null
 * arrays are cloned.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Trạng thái immutable cho màn log terminal. */
public final class TerminalLogsViewState {

    /**
     * Valid view modes are 0–2. The constructor clamps other values, so 5 becomes VIEW_RAW_NDJSON
     * and -1 becomes VIEW_TRACE_STACK.
     */
    public static final int VIEW_TRACE_STACK = 0;
    public static final int VIEW_RAW_STDOUT = 1;
    public static final int VIEW_RAW_NDJSON = 2;

    /**
     * Filters run 0–4, and the five default chip labels follow the same order as these constants.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_ERRORS = 1;
    public static final int FILTER_KERNEL = 2;
    public static final int FILTER_HTTP = 3;
    public static final int FILTER_LOGIN = 4;

    /**
     * Push states are not clamped by the constructor, so any int passed in is kept.
     */
    public static final int PUSH_IDLE = 0;
    public static final int PUSH_SENDING = 1;
    public static final int PUSH_OK = 2;
    public static final int PUSH_EDGE_202 = 3;
    public static final int PUSH_ERROR = 4;

    /**
     * Fallback chip labels with zero counts, used when the given labels are null or not exactly
     * five.
     */
    private static final String[] DEFAULT_CHIPS = new String[] {
            "ALL (0)",
            "EXCEPTIONS / WARN / ERR (0)",
            "KERNEL / SAFEPOINT (0)",
            "HTTP / CF-RAY (0)",
            "LOGIN / SLOT (0)"
    };

    private static final String[] EMPTY_LINES = new String[0];

    public final long revision;
    public final boolean paused;
    public final int viewMode;
    public final int activeFilter;
    public final String[] filterChipLabels;
    public final String headerStatusLine;
    public final List<TerminalLogRow> rows;
    public final String[] rawStdoutLines;
    public final String[] rawNdjsonLines;
    public final int selectedRowIndex;
    public final String inspectorTitle;
    public final String[] inspectorLines;
    public final int pushStatus;
    public final String pushStatusBanner;

    public TerminalLogsViewState(
            long revision,
            boolean paused,
            int viewMode,
            int activeFilter,
            String[] filterChipLabels,
            String headerStatusLine,
            List<TerminalLogRow> rows,
            String[] rawStdoutLines,
            String[] rawNdjsonLines,
            int selectedRowIndex,
            String inspectorTitle,
            String[] inspectorLines,
            int pushStatus,
            String pushStatusBanner) {
        this.revision = revision;
        this.paused = paused;
        this.viewMode = clamp(viewMode, VIEW_TRACE_STACK, VIEW_RAW_NDJSON);
        this.activeFilter = clamp(activeFilter, FILTER_ALL, FILTER_LOGIN);
        // The length must equal the five filters. Passing four labels, for example, discards them
        // all and uses DEFAULT_CHIPS.
        this.filterChipLabels = filterChipLabels != null && filterChipLabels.length == 5
                ? filterChipLabels.clone()
                : DEFAULT_CHIPS;
        this.headerStatusLine = headerStatusLine == null ? "" : headerStatusLine;
        // A null list becomes the shared empty list; an empty non-null list still goes through
        // ImmutableLists.of.
        this.rows = rows == null ? Collections.<TerminalLogRow>emptyList() : ImmutableLists.of(rows);
        this.rawStdoutLines = rawStdoutLines != null ? rawStdoutLines.clone() : EMPTY_LINES;
        this.rawNdjsonLines = rawNdjsonLines != null ? rawNdjsonLines.clone() : EMPTY_LINES;
        // Not checked against the row count; EMPTY uses -1 for no selection.
        this.selectedRowIndex = selectedRowIndex;
        this.inspectorTitle = inspectorTitle == null ? "" : inspectorTitle;
        this.inspectorLines = inspectorLines != null ? inspectorLines.clone() : EMPTY_LINES;
        this.pushStatus = pushStatus;
        this.pushStatusBanner = pushStatusBanner == null ? "" : pushStatusBanner;
    }

    /**
     * Bounds v to [lo, hi]. For example, clamp(7, 0, 4) gives min(4, 7) = 4, then max(0, 4) = 4.
     */
    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Must stay below DEFAULT_CHIPS and EMPTY_LINES. Static fields initialize in textual order, so
     * moving this above them would pass nulls, and the constructor would then store those nulls as
     * the fallbacks.
     */
    public static final TerminalLogsViewState EMPTY = new TerminalLogsViewState(
            0L,
            false,
            VIEW_TRACE_STACK,
            FILTER_ALL,
            DEFAULT_CHIPS,
            "tty://fleet36-diagnostics · LIVE STREAM · buffer 0/500 · trace —",
            Collections.<TerminalLogRow>emptyList(),
            EMPTY_LINES,
            EMPTY_LINES,
            -1,
            "RAW EVENT & FULL STACKTRACE DUMP · Chọn 1 dòng span để xem chi tiết JSON + Stacktrace",
            EMPTY_LINES,
            PUSH_IDLE,
            "");
}

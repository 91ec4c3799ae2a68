/*
 * Holds one terminal log line with its event, trace, span and parent span ids, level, kind, slot,
 * main text, stack lines, raw JSON block and tone. The constructor rejects nothing. Null strings
 * become empty, level defaults to "INFO", kind to "SYSTEM", tone to FleetTone.INFO and stack lines
 * to a shared empty array. Readers therefore need no null checks.
 */
package xyz.torravia.multi.ui.fleet.model;

/** Một dòng log kèm dữ liệu span. */
public final class TerminalLogRow {
    private static final String[] EMPTY_LINES = new String[0];

    public final String eventId;
    public final String traceId;
    public final String spanId;
    public final String parentSpanId;
    public final String level;
    public final String kind;
    public final int slot;
    public final String mainLine;
    public final String[] stackLines;
    public final String rawJsonBlock;
    public final FleetTone tone;

    public TerminalLogRow(
            String eventId,
            String traceId,
            String spanId,
            String parentSpanId,
            String level,
            String kind,
            int slot,
            String mainLine,
            String[] stackLines,
            String rawJsonBlock,
            FleetTone tone) {
        this.eventId = eventId == null ? "" : eventId;
        this.traceId = traceId == null ? "" : traceId;
        this.spanId = spanId == null ? "" : spanId;
        this.parentSpanId = parentSpanId == null ? "" : parentSpanId;
        this.level = level == null ? "INFO" : level;
        this.kind = kind == null ? "SYSTEM" : kind;
        this.slot = slot;
        this.mainLine = mainLine == null ? "" : mainLine;
        // Cloning means later edits to the caller's array do not change this row's stack lines.
        this.stackLines = stackLines != null ? stackLines.clone() : EMPTY_LINES;
        this.rawJsonBlock = rawJsonBlock == null ? "" : rawJsonBlock;
        this.tone = tone == null ? FleetTone.INFO : tone;
    }

    /**
     * False for a null or empty stack array, since both end up with length 0.
     */
    public boolean hasStackTrace() {
        return stackLines.length > 0;
    }
}

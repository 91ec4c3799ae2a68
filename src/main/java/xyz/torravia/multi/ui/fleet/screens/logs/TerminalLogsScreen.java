/*
 * Draws the terminal logs screen from a TerminalLogsViewState, which render takes as its only
 * input. The screen has a header with status and action buttons, then a tab and filter toolbar and
 * an optional push-status banner. Below that sits a scrollable main area showing trace rows, raw
 * stdout/stderr lines or raw NDJSON lines, chosen by viewMode, and a fixed-height inspector pane
 * under it. Layout runs down a single y value: each helper returns the y just below what it drew,
 * so the call order in render sets the vertical stacking. Nothing here changes state; clickable
 * areas register hit regions with a FleetHitKind plus an optional id and index for other code to
 * act on.
 */
package xyz.torravia.multi.ui.fleet.screens.logs;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.TerminalLogRow;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Static-only holder; the private constructor prevents instances, and render is the sole public
 * entry point.
 */
public final class TerminalLogsScreen {

  /**
   * The array index is the viewMode value a tab highlights for and reports in its hit, so
   * reordering labels changes which mode each tab selects.
   */
  private static final String[] VIEW_TABS = {
    "TRACE + STACKTRACE", "RAW STDOUT/STDERR", "RAW NDJSON",
  };

  private TerminalLogsScreen() {}

  // Header buttons are laid out right to left; the last argument is the hit action id.
  private static void drawHeaderActions(FleetCanvas c, TerminalLogsViewState s) {
    // A 28px margin matches render's contentX and contentW, whose right edge is width minus 28, so
    // the header buttons line up flush with the content box.
    float right = c.width() - 28f;
    String pushLabel = s.pushStatus == TerminalLogsViewState.PUSH_SENDING ? "Đang đẩy Cloudflare..." : "Push Raw Trace -> Cloudflare";
    // Each width is measured with the same icon, label and style argument later passed to button,
    // so the measured width matches the drawn button and bx lands exactly at its left edge.
    float pushW = FleetWidgets.buttonWidth(c, "cloud", pushLabel, 1);
    float bx = right - pushW;
    FleetWidgets.button(c, bx, 16f, "cloud", pushLabel, 1, FleetHitKind.LOG_PUSH_CLOUDFLARE, null);
    bx -= 8f;
    String zipLabel = "Export .ZIP";
    float zipW = FleetWidgets.buttonWidth(c, "external", zipLabel, 0);
    bx -= zipW;
    FleetWidgets.button(c, bx, 16f, "external", zipLabel, 0, FleetHitKind.EXPORT_DIAGNOSTICS, null);
    bx -= 8f;
    String copyLabel = "Copy Raw Stack";
    float copyW = FleetWidgets.buttonWidth(c, "copy", copyLabel, 0);
    bx -= copyW;
    FleetWidgets.button(c, bx, 16f, "copy", copyLabel, 0, FleetHitKind.LOG_COPY_RAW, null);
    bx -= 8f;
    boolean paused = s.paused;
    String pauseLabel = paused ? "Resume Live" : "Pause / Lock";
    String pauseIcon = paused ? "play" : "pause";
    // When paused, both the measured width and the drawn button switch to style 1 together,
    // keeping the right-to-left packing consistent.
    float pauseW = FleetWidgets.buttonWidth(c, pauseIcon, pauseLabel, paused ? 1 : 0);
    bx -= pauseW;
    FleetWidgets.button(
        c,
        bx,
        16f,
        pauseIcon,
        pauseLabel,
        paused ? 1 : 0,
        FleetHitKind.LOG_TOGGLE_PAUSE,
        null);
  }

  private static void drawInspectorPane(
      FleetCanvas c, float x, float y, float w, float h, TerminalLogsViewState s) {
    // The pane has a 26px title strip with a divider at y+27, and body lines start at y+32. With
    // h=148, maxTy is y+132, so lines fit at y+32 through y+128 in 16px steps: seven lines, and
    // the rest are not drawn.
    c.roundRect(x, y, w, h, 4f, FleetTokens.RAISE, FleetTokens.LINE);
    c.fillRect(x + 1f, y + 1f, w - 2f, 26f, FleetTokens.WELL);
    c.hLine(x + 1f, y + 27f, w - 2f, FleetTokens.LINE);
    c.textVCenter(c.fonts.mono11, s.inspectorTitle, x + 10f, y + 1f, 26f, FleetTokens.AMBER);
    float ty = y + 32f;
    float maxTy = y + h - 16f;
    String[] ilines = s.inspectorLines;
    for (int li = 0; li < ilines.length && ty <= maxTy; li++, ty += 16f) {
      String il = ilines[li];
      // Lines that look like stack frames, exception names or "Caused by:" are tinted as errors. A
      // null entry skips the test and draws as an empty string.
      Color col =
          il != null && (il.startsWith("\tat ") || il.contains("Exception") || il.startsWith("Caused by:"))
              ? FleetTokens.BAD
              : FleetTokens.INK;
      c.text(c.fonts.mono11, il != null ? il : "", x + 12f, ty, col);
    }
  }

  // pushStatus: 2 = success, 3 = warning, 4 = failure; anything else uses the info tint.
  private static float drawPushBanner(
      FleetCanvas c, float contentX, float y, float w, TerminalLogsViewState s) {
    int ps = s.pushStatus;
    Color wash = FleetTokens.INFO_WASH;
    Color tick = FleetTokens.INFO;
    if (ps == TerminalLogsViewState.PUSH_OK) {
      wash = FleetTokens.OK_WASH;
      tick = FleetTokens.OK;
    } else if (ps == TerminalLogsViewState.PUSH_EDGE_202) {
      wash = FleetTokens.WARN_WASH;
      tick = FleetTokens.WARN;
    } else if (ps == TerminalLogsViewState.PUSH_ERROR) {
      wash = FleetTokens.BAD_WASH;
      tick = FleetTokens.BAD;
    }
    // The banner is 28px tall with a 3px accent bar on its left edge, and the returned y adds an
    // 8px gap below it.
    c.roundRect(contentX, y, w, 28f, 4f, wash, tick);
    c.fillRect(contentX, y, 3f, 28f, tick);
    c.textVCenter(c.fonts.mono11, s.pushStatusBanner, contentX + 12f, y, 28f, FleetTokens.INK);
    return y + 28f + 8f;
  }

  private static float drawRawLines(
      FleetCanvas c, float x, float y, float w, String[] lines, boolean ndjson) {
    // A null or empty array draws one placeholder message and reserves 36px instead of iterating.
    if (lines == null || lines.length == 0) {
      String msg =
          ndjson
              ? "No raw NDJSON events recorded in current segment."
              : "No raw stdout/stderr lines in DesktopRunLog.";
      c.text(c.fonts.mono11, msg, x, y + 12f, FleetTokens.INK_3);
      return y + 36f;
    }
    for (String line : lines) {
      Color col = FleetTokens.INK_2;
      // The error test is checked first, so an error-looking line in NDJSON mode is tinted as an
      // error rather than with the info tint.
      if (line != null && (line.contains("Exception") || line.contains("ERROR") || line.startsWith("\tat ") || line.startsWith("Caused by:"))) {
        col = FleetTokens.BAD;
      } else if (ndjson) {
        col = FleetTokens.INFO;
      }
      c.text(c.fonts.mono11, line != null ? line : "", x, y, col);
      // Raw lines advance 17px each, so n lines occupy 17n pixels from the starting y.
      y += 17f;
    }
    return y;
  }

  private static float drawToolbar(
      FleetCanvas c, float contentX, float y, float contentW, TerminalLogsViewState s) {
    float x = contentX;
    for (int ti = 0; ti < VIEW_TABS.length; ti++) {
      boolean active = s.viewMode == ti;
      String label = VIEW_TABS[ti];
      // Tab width is text width plus 18, rounded; the 9px text inset splits that padding evenly on
      // both sides.
      float tabW = Math.round(c.text.width(c.fonts.mono11, label) + 18f);
      boolean hov = c.isHovered(x, y, tabW, 24f);
      Color fill = active ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.RAISE);
      Color border = active ? FleetTokens.AMBER : FleetTokens.LINE;
      Color fg = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
      c.roundRect(x, y, tabW, 24f, 4f, fill, border);
      c.textVCenter(c.fonts.mono11, label, x + 9f, y, 24f, fg);
      // The tab's index is passed as the hit value so LOG_VIEW_MODE can set viewMode directly.
      c.hit(x, y, tabW, 24f, FleetHitKind.LOG_VIEW_MODE, null, ti);
      x += tabW + 6f;
    }
    // Clear is right-aligned to the content edge, and the scroll-to-bottom button sits 8px to its
    // left.
    float clearW = FleetWidgets.buttonWidth(c, "close", "Clear", 5);
    float cx = contentX + contentW - clearW;
    FleetWidgets.button(c, cx, y, "close", "Clear", 5, FleetHitKind.LOG_CLEAR_VIEW, null);
    float chevW = FleetWidgets.buttonWidth(c, "chevron-down", "Cuối log", 3);
    cx -= (8f + chevW);
    FleetWidgets.button(c, cx, y, "chevron-down", "Cuối log", 3, FleetHitKind.LOG_SCROLL_BOTTOM, null);
    // The status line is right-aligned 14px left of the scroll-to-bottom button. It is drawn only
    // if its left edge stays at least 12px past the end of the tabs; otherwise it is skipped
    // rather than overlapping them.
    float stageX = cx - 14f;
    if (s.headerStatusLine != null && !s.headerStatusLine.isEmpty()) {
      float lw = c.text.width(c.fonts.mono11, s.headerStatusLine);
      stageX -= lw;
      if (stageX >= x + 12f) {
        c.textVCenter(c.fonts.mono11, s.headerStatusLine, stageX, y, 24f, FleetTokens.INK_3);
      }
    }
    float filterY = y + 30f;
    // Filter chips exist only in trace mode. The toolbar then returns y+58 (chip row at +30, plus
    // 28); the other modes return y+30.
    if (s.viewMode == TerminalLogsViewState.VIEW_TRACE_STACK) {
      x = contentX;
      for (int fi = 0; fi < s.filterChipLabels.length; fi++) {
        String chip = s.filterChipLabels[fi];
        boolean on = s.activeFilter == fi;
        float chipW = Math.round(c.text.width(c.fonts.mono11, chip) + 16f);
        boolean hov = c.isHovered(x, filterY, chipW, 22f);
        // An active Errors chip uses the bad tint, while any other active chip uses the info tint.
        Color fill = on ? (fi == TerminalLogsViewState.FILTER_ERRORS ? FleetTokens.BAD_WASH : FleetTokens.INFO_WASH) : (hov ? FleetTokens.HOVER : FleetTokens.WELL);
        Color border = on ? (fi == TerminalLogsViewState.FILTER_ERRORS ? FleetTokens.BAD : FleetTokens.INFO) : FleetTokens.LINE_SOFT;
        Color fg = on ? (fi == TerminalLogsViewState.FILTER_ERRORS ? FleetTokens.BAD : FleetTokens.INFO) : FleetTokens.INK_2;
        c.roundRect(x, filterY, chipW, 22f, 4f, fill, border);
        c.textVCenter(c.fonts.mono11, chip, x + 8f, filterY, 22f, fg);
        c.hit(x, filterY, chipW, 22f, FleetHitKind.LOG_FILTER_CHIP, null, fi);
        x += chipW + 6f;
      }
      y = filterY + 28f;
    } else {
      y = filterY;
    }
    return y;
  }

  private static float drawTraceRows(
      FleetCanvas c, float x, float y, float w, TerminalLogsViewState s) {
    List<TerminalLogRow> rows = s.rows;
    if (rows == null || rows.isEmpty()) {
      c.text(c.fonts.mono11, "tty://fleet36-diagnostics — No matching trace spans in ring buffer.", x + 12f, y + 14f, FleetTokens.INK_3);
      return y + 40f;
    }
    for (int ri = 0; ri < rows.size(); ri++) {
      TerminalLogRow row = rows.get(ri);
      boolean sel = ri == s.selectedRowIndex;
      boolean isDanger = row.tone == FleetTone.DANGER;
      boolean isWarn = row.tone == FleetTone.WARN;
      // Row height is 22px for the main line, plus 2 + 16 per stack line + 4 when a stack exists.
      // For example, 3 stack lines give 22+2+48+4 = 76px.
      float rowH = 22f;
      int stackLen = row.stackLines.length;
      if (stackLen > 0) {
        rowH += 2f + stackLen * 16f + 4f;
      }
      // Selection takes precedence over the danger or warning tone, and the hover fill appears
      // only on plain rows.
      if (sel) {
        c.fillRect(x, y, w, rowH, FleetTokens.AMBER_WASH);
        c.fillRect(x, y, 3f, rowH, FleetTokens.AMBER);
      } else if (isDanger) {
        c.fillRect(x, y, w, rowH, FleetTokens.BAD_WASH);
        c.fillRect(x, y, 3f, rowH, FleetTokens.BAD);
      } else if (isWarn) {
        c.fillRect(x, y, w, rowH, FleetTokens.WARN_WASH);
        c.fillRect(x, y, 3f, rowH, FleetTokens.WARN);
      } else if (c.isHovered(x, y, w, rowH)) {
        c.fillRect(x, y, w, rowH, FleetTokens.ROW_HOVER);
      }
      Color mainCol = isDanger ? FleetTokens.BAD : (isWarn ? FleetTokens.WARN : FleetTokens.INK);
      c.textVCenter(c.fonts.mono11, row.mainLine, x + 10f, y, 22f, mainCol);
      if (stackLen > 0) {
        float sy = y + 22f + 2f;
        for (int si = 0; si < stackLen; si++) {
          // The first stack line, typically the exception message, is tinted as an error; the
          // remaining frames use the secondary ink.
          Color sc = si == 0 ? FleetTokens.BAD : FleetTokens.INK_2;
          c.text(c.fonts.mono11, row.stackLines[si], x + 26f, sy, sc);
          sy += 16f;
        }
      }
      float endY = y + rowH;
      // The divider sits on the row's last pixel, inside rowH, so consecutive rows touch without
      // gaps.
      c.hLine(x, endY - 1f, w, FleetTokens.LINE_SOFT);
      // Each row reports LOG_SELECT_ROW with its eventId and list index, matching selectedRowIndex.
      c.hit(x, y, w, rowH, FleetHitKind.LOG_SELECT_ROW, row.eventId, ri);
      y = endY;
    }
    return y;
  }

  public static void render(FleetCanvas c, TerminalLogsViewState s) {
    // A null state falls back to EMPTY, so every field read below comes from a non-null object.
    if (s == null) {
      s = TerminalLogsViewState.EMPTY;
    }
    float left = c.sidebarOccupiedWidth();
    boolean isPaused = s.paused;
    HeaderRenderer.drawHeaderLeft(
        c,
        left,
        null,
        0,
        null,
        "Nhật ký (Terminal)",
        isPaused ? "PAUSED · LOCKED" : "LIVE STREAM",
        isPaused ? FleetTone.WARN : FleetTone.OK,
        isPaused,
        null);
    drawHeaderActions(c, s);

    float contentX = left + 28f;
    float contentW = c.width() - left - 56f;

    float y = 72f;
    y = drawToolbar(c, contentX, y, contentW, s);

    // The banner appears only when the push status is not idle and it has non-empty text.
    if (s.pushStatus != TerminalLogsViewState.PUSH_IDLE && !s.pushStatusBanner.isEmpty()) {
      y = drawPushBanner(c, contentX, y, contentW, s);
    }

    float inspectorH = 148f;
    float gapModal = 14f;
    float bottomPad = 10f;
    // The main area takes the height left after the inspector (148), the gap (14) and the bottom
    // padding (10), with a minimum of 120. For example, height 800 with y=130 gives
    // 800-130-148-14-10 = 498. At the minimum, the inspector can run past the canvas bottom.
    float mainH =
        Math.max(
            120f,
            c.height() - y - inspectorH - gapModal - bottomPad);
    // The scroll region is inset 1px inside the border. That border is stroked after
    // endScrollRegion, so it is not part of the scrolled content.
    float innerX = contentX + 1f;
    float innerY = y + 1f;
    float innerW = contentW - 2f;
    float innerH = mainH - 2f;
    c.beginScrollRegion(innerX, innerY, innerW, innerH);
    // Raw lines are inset 10px on each side, but trace rows only 2px, so row highlights span
    // nearly the full box width. The helpers' returned y values are not used here.
    float listY = y + 6f;
    float listX = contentX + 10f;
    float listW = contentW - 20f;
    if (s.viewMode == TerminalLogsViewState.VIEW_RAW_STDOUT) {
      drawRawLines(c, listX, listY, listW, s.rawStdoutLines, false);
    } else if (s.viewMode == TerminalLogsViewState.VIEW_RAW_NDJSON) {
      drawRawLines(c, listX, listY, listW, s.rawNdjsonLines, true);
    } else {
      drawTraceRows(c, contentX + 2f, listY, contentW - 4f, s);
    }
    c.endScrollRegion();

    c.strokeRect(contentX, y, contentW, mainH, 1f, FleetTokens.LINE);

    // The inspector is placed 10px below the main box, using the fixed inspectorH reserved in the
    // mainH calculation.
    float inspectorY = y + mainH + 10f;
    drawInspectorPane(c, contentX, inspectorY, contentW, inspectorH, s);
  }
}

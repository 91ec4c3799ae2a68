/*
 * Draws the fleet header strip: a left cluster laid out left to right, a row of KPI readouts laid
 * out right to left, and a two-part grid/stage toggle. Each routine returns a coordinate or width
 * so the caller can place the next piece: drawHeaderLeft returns the x after its last element,
 * drawReadoutsRight returns the readouts' left edge, and drawPoolModeSeg returns its own width.
 * All painting and click regions go through FleetCanvas, and every hit region carries an event
 * kind, a payload string and an index. The shorter overloads fill in defaults: a right limit of
 * canvas width minus 320 and a stage payload index of 0.
 */
package xyz.torravia.multi.ui.fleet.shell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.style.FleetFonts;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

public final class HeaderRenderer {
    private HeaderRenderer() {
    }

    /**
     * Keeps 320 px free at the right for the readouts, so on a 1280-wide canvas the title, chip
     * and status stop at x 960.
     */
    public static float drawHeaderLeft(FleetCanvas c, float left, String breadcrumb, int crumbEvent, String crumbPayload, String pageTitle, String chip, FleetTone chipTone, boolean chipActive, String status) {
        return drawHeaderLeft(c, left, breadcrumb, crumbEvent, crumbPayload, pageTitle, chip, chipTone, chipActive, status, c.width() - 320.0f);
    }

    public static float drawPoolModeSeg(FleetCanvas c, float sx, float sy, boolean stageSelected, String gridPayload, String stagePayload) {
        return drawPoolModeSeg(c, sx, sy, stageSelected, gridPayload, stagePayload, 0);
    }

    /**
     * Works in two passes. The first sums each column's width (the wider of label and value, plus
     * 32 for 16 px of padding and a 16 px gap) and moves rightX left by that total. The second
     * draws the columns left to right from there. For example, columns 50 and 70 wide starting at
     * rightX 1000 begin at 1000 − (82 + 102) = 816. A null or empty list draws nothing and returns
     * rightX unchanged.
     */
    public static float drawReadoutsRight(FleetCanvas c, float rightX, List<Kpi> readouts) {
        if (readouts != null && !readouts.isEmpty()) {
            float w = 0.0f;
            for (int i = 0; i < readouts.size(); i++) {
                Kpi kpi = readouts.get(i);
                w += Math.max(c.text.width(c.fonts.tableHead, kpi.upperLabel), c.text.width(c.fonts.monoKpi16, kpi.value)) + 32.0f;
            }
            rightX -= w;
            float x = rightX;
            for (int i = 0; i < readouts.size(); i++) {
                Kpi kpi = readouts.get(i);
                // Each column starts with a vertical divider, then the label at y 12 and the value
                // at y 28.
                c.vLine(x, 12.0f, 36.0f, FleetTokens.LINE);
                float textX = x + 16.0f;
                c.text(c.fonts.tableHead, kpi.upperLabel, textX, 12.0f, FleetTokens.INK_3);
                Color valueColor = inferKpiColor(kpi.upperLabel, kpi.value);
                c.text(c.fonts.monoKpi16, kpi.value, textX, 28.0f, valueColor);
                // The advance uses the same width formula as the first pass, so the last column
                // ends at the original rightX.
                x = textX + Math.max(c.text.width(c.fonts.tableHead, kpi.upperLabel), c.text.width(c.fonts.monoKpi16, kpi.value)) + 16.0f;
            }
        }
        // Left edge of the readouts block
        return rightX;
    }

    /**
     * A null value gives INK before the label is read. Otherwise the value turns BAD only when the
     * label contains one of the three listed substrings and the value is not exactly "0". A
     * non-null value therefore requires a non-null label.
     */
    private static Color inferKpiColor(String label, String value) {
        if (value == null) {
            return FleetTokens.INK;
        }
        if (!label.contains("CẦN CỨU") && !label.contains("CẦN XỬ LÝ") && !label.contains("CHƯA GÁN")) {
            return FleetTokens.INK;
        }
        return "0".equals(value) ? FleetTokens.INK : FleetTokens.BAD;
    }

    /**
     * The segment is 198×26: the grid half is 94 wide and the stage half 104. The selected half
     * gets the amber wash, amber icon and text, and the semibold font. The other half gets the
     * HOVER fill and INK on hover, otherwise INK_2. The returned 198 lets the caller place
     * whatever comes next.
     */
    public static float drawPoolModeSeg(FleetCanvas c, float sx, float sy, boolean stageSelected, String gridPayload, String stagePayload, int stagePayloadIndex) {
        float gridW = 94.0f;
        float stageW = 104.0f;
        float segH = 26.0f;
        float segW = gridW + stageW;
        c.roundRect(sx, sy, segW, segH, 4.0f, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
        // Only the unselected half reacts to hover
        boolean hoverGrid = stageSelected && c.isHovered(sx, sy, gridW, segH);
        boolean hoverStage = !stageSelected && c.isHovered(sx + gridW, sy, stageW, segH);
        if (!stageSelected) {
            // Fills are inset by 1 px from the rounded outline (width − 1, height − 2) so the
            // border stays visible.
            c.fillRect(sx + 1.0f, sy + 1.0f, gridW - 1.0f, segH - 2.0f, FleetTokens.AMBER_WASH);
            if (hoverStage) {
                c.fillRect(sx + gridW, sy + 1.0f, stageW - 1.0f, segH - 2.0f, FleetTokens.HOVER);
            }
        } else {
            if (hoverGrid) {
                c.fillRect(sx + 1.0f, sy + 1.0f, gridW - 1.0f, segH - 2.0f, FleetTokens.HOVER);
            }
            c.fillRect(sx + gridW, sy + 1.0f, stageW - 1.0f, segH - 2.0f, FleetTokens.AMBER_WASH);
        }
        // The divider is drawn after both fills so that neither the wash nor the hover fill covers
        // it.
        c.vLine(sx + gridW, sy + 1.0f, segH - 2.0f, FleetTokens.LINE_STRONG);
        Color gridFg = !stageSelected ? FleetTokens.AMBER : (hoverGrid ? FleetTokens.INK : FleetTokens.INK_2);
        Color stageFg = stageSelected ? FleetTokens.AMBER : (hoverStage ? FleetTokens.INK : FleetTokens.INK_2);
        c.icon("grid", sx + 10.0f, sy + 5.0f, 15.0f, gridFg);
        c.textVCenter(!stageSelected ? c.fonts.smallSemiBold : c.fonts.smallMedium, "Lưới 3×2", sx + 30.0f, sy, segH, gridFg);
        // Grid clicks fire BACK_TO_GRID with index 0. Stage clicks fire FOCUS_HERO with the caller's
        // payload index.
        c.hit(sx, sy, gridW, segH, FleetHitKind.BACK_TO_GRID, gridPayload, 0);
        c.icon("monitor", sx + gridW + 10.0f, sy + 5.0f, 15.0f, stageFg);
        c.textVCenter(stageSelected ? c.fonts.smallSemiBold : c.fonts.smallMedium, "Màn chính", sx + gridW + 30.0f, sy, segH, stageFg);
        c.hit(sx + gridW, sy, stageW, segH, FleetHitKind.FOCUS_HERO, stagePayload, stagePayloadIndex);
        return segW;
    }

    /**
     * Starts at left + 28, and each element advances x by its width plus a gap. Text is ellipsized
     * or skipped so that it stays within maxRight, except for the title's 80 px floor. Returns the
     * x after the last element drawn.
     */
    public static float drawHeaderLeft(FleetCanvas c, float left, String breadcrumb, int crumbEvent, String crumbPayload, String pageTitle, String chip, FleetTone chipTone, boolean chipActive, String status, float maxRight) {
        float headerW = c.width() - left;
        // The background runs from left to the canvas's right edge. The line at y 59 is the bottom
        // border.
        c.fillRect(left, 0.0f, headerW, FleetTokens.HEADER_H, FleetTokens.GROUND);
        c.hLine(left, 59.0f, headerW, FleetTokens.LINE);
        float x = left + 28.0f;
        // The menu button appears only when the sidebar floats and the header starts at the canvas
        // edge. Content then begins at least 26 px past the button.
        if (c.leftSidebarMode() == SidebarMode.FLOATING && left <= 1.0f) {
            float afterMenuButton = FleetWidgets.button(c, 12.0f, 16.0f, "grid", "Menu", 3, FleetHitKind.CYCLE_LEFT_SIDEBAR_MODE, null);
            x = Math.max(x, afterMenuButton + 12.0f + 14.0f);
        }
        if (breadcrumb != null && !breadcrumb.isEmpty()) {
            // The breadcrumb is capped at 200 px. Its hit box is 8 px wider than the text and
            // spans y 12–48. A crumbEvent of 0 means it is not clickable: there is no hover colour
            // and no hit region.
            String clipped = TextFit.ellipsize(c.text, c.fonts.bodyMedium, breadcrumb, 200.0f);
            float w = c.text.width(c.fonts.bodyMedium, clipped);
            boolean hover = crumbEvent != 0 && c.isHovered(x, 12.0f, w + 8.0f, 36.0f);
            c.textVCenter(c.fonts.bodyMedium, clipped, x, 0.0f, FleetTokens.HEADER_H, hover ? FleetTokens.AMBER : FleetTokens.INK_3);
            if (crumbEvent != 0) {
                c.hit(x, 12.0f, w + 8.0f, 36.0f, crumbEvent, crumbPayload, 0);
            }
            x += w + 14.0f;
        }
        if (pageTitle != null && !pageTitle.isEmpty()) {
            // The title gets the room up to maxRight − 16 but never less than 80 px, so it can run
            // past maxRight. For example, x 900 and maxRight 960 give 80 rather than 44.
            String clipped = TextFit.ellipsize(c.text, c.fonts.pageTitle, pageTitle, Math.max(80.0f, maxRight - x - 16.0f));
            c.textVCenter(c.fonts.pageTitle, clipped, x, 0.0f, FleetTokens.HEADER_H, FleetTokens.INK);
            x += c.text.width(c.fonts.pageTitle, clipped) + 16.0f;
        }
        // The chip is drawn only when at least 60 px remain before maxRight. x then advances by
        // the width the chip reports plus 16.
        if (chip != null && !chip.isEmpty() && 60.0f + x <= maxRight) {
            x += FleetWidgets.chip(c, x, 20.0f, chip, chipTone, chipActive) + 16.0f;
        }
        if (status != null && !status.isEmpty()) {
            float available = maxRight - x;
            // Status is drawn only with more than 36 px of room and is ellipsized to that room
            // minus 12.
            if (available > 36.0f) {
                String clipped = TextFit.ellipsize(c.text, c.fonts.bodyMedium, status, available - 12.0f);
                c.textVCenter(c.fonts.bodyMedium, clipped, x, 0.0f, FleetTokens.HEADER_H, FleetTokens.INK_3);
                x += c.text.width(c.fonts.bodyMedium, clipped) + 16.0f;
            }
        }
        return x;
    }
}

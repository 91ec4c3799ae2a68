/*
 * Computes home screen geometry into public fields in a single compute call, with the text inputs
 * and the returning flag set beforehand. compute picks the panel width, wraps every label to the
 * inner width, then runs up to four passes that shrink gaps, drop the note and lower the touch
 * minimum until the panel fits the vertical budget above the bottom bar. It then puts the logo and
 * brand text beside the panel in wide mode or above it otherwise, and finally fills the per-role
 * anchor rectangles for the primary, secondary, link and server actions.
 */
package s2;

/**
 * Home screen geometry: computes every rect, line list and label position
 * from a metrics source. No rendering.
 */
public final class HomeLayout {

    /** Action anchor roles. */
    public static final int ACT_PRIMARY = 0;
    public static final int ACT_SECONDARY = 1;
    public static final int ACT_LINK = 2;
    public static final int ACT_SERVER = 3;
    /**
     * Roles are indices into the anchor arrays, and ACT_COUNT sizes those arrays.
     */
    public static final int ACT_COUNT = 4;

    public boolean wide;
    public int border;
    public int pad;
    public int shadow;

    // panel
    public int panelX, panelY, panelW, panelH;

    // heading + primary + secondary labels
    public String[] headLines = new String[0];
    public String[] primaryLabelLines = new String[0];
    public String[] primarySubLines = new String[0];
    public String[] secondaryLines = new String[0];

    // note
    public String[] noteLines = new String[0];
    public boolean noteOn;
    public int noteX, noteY, dividerY;

    // returning card (replaces heading + note)
    public boolean returning;
    public int cardX, cardY, cardW, cardH;

    // brand block
    public int logoX, logoY, logo;
    public int brandX, brandY;
    public boolean brandOn;

    // version + server
    public int verX, verY;
    public int headX, headY;

    /**
     * Set when even the last pass exceeded the budget; the layout is still produced, just taller
     * than the space.
     */
    public boolean overflow;

    // anchor geometry indexed by role
    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];
    public final boolean[] aOn = new boolean[ACT_COUNT];

    private void place(int role, int x, int y, int w, int h) {
        ax[role] = x;
        ay[role] = y;
        aw[role] = w;
        ah[role] = h;
        aOn[role] = true;
    }

    /** All inputs the planner needs beyond metrics. */
    public String heading = "", primaryLabel = "", primarySub = "", secondaryLabel = "", note = "";
    public String cardTitle = "", cardUser = "", cardServer = "";
    public String linkLabel = "";
    public String serverLabel = "";
    public String version = "";
    public String brand = "";

    /**
     * Build the full plan. When noKeys is set, the action anchors and the
     * server button reserve touch height.
     */
    public void compute(OnboardingMetrics m, int sw, int sh, boolean noKeys) {
        wide = OnboardingLayout.isWide(sw, sh);
        border = OnboardingLayout.border(sw);
        shadow = OnboardingLayout.shadow(sw);
        pad = OnboardingLayout.pad(sw);
        int margin = OnboardingLayout.margin(sw);
        int usableH = sh - OnboardingLayout.bar(noKeys);
        int line = OnboardingLayout.line(m, 0);
        int lineB = OnboardingLayout.line(m, 1);
        int lineSmall = OnboardingLayout.line(m, 2);
        // The first logo size acts as the maximum and reserves the logo column width in wide mode.
        int logoMax = OnboardingLayout.LOGO_SIZES[0];

        // text width + panel width first (labels need a text width)
        int panelW = wide ? Math.min(300, sw - logoMax - 24 - margin * 2)
                : Math.min(320, sw - margin * 2);
        this.panelW = panelW;
        // Inner width excludes padding and border on both sides of the panel.
        int innerW = panelW - (pad + border) * 2;

        headLines = returning ? new String[0] : OnboardingLayout.wrap(m, 1, heading, innerW);
        // Action labels wrap narrower by pad * 2 + 14 to leave room inside their row.
        primaryLabelLines = OnboardingLayout.wrap(m, 1, primaryLabel, innerW - pad * 2 - 14);
        primarySubLines = returning ? new String[0]
                : OnboardingLayout.wrap(m, 0, primarySub, innerW - pad * 2 - 14);
        secondaryLines = OnboardingLayout.wrap(m, 1, secondaryLabel, innerW - pad * 2 - 14);
        String[] noteL = returning ? new String[0] : OnboardingLayout.wrap(m, 0, note, innerW);

        int primaryLblH = primaryLabelLines.length * lineB;
        int primaryH = primarySubLines.length * line + primaryLblH;
        int secondaryH = secondaryLines.length * lineB;
        int cardTextH = line * 2 + lineB;
        int padY = wide ? 6 : 5;
        // Without keys, rows must be at least 44 px tall for touch; with keys they only need a
        // text line plus 8.
        int touchH = noKeys ? 44 : line + 8;
        // The server button width is its label width plus padding and border on both sides.
        int staticActionW = pad * 2 + m.width(0, serverLabel) + border * 2;
        int gap = 0;
        int halfMargin = 0;
        int budget = 0;
        int panelH = 0;
        int secondaryRowH = 0;
        int linkH = 0;
        int originY = 0;
        boolean showNote = false;
        int primaryRowH = 0;
        int barH = touchH;

        // shrink the gaps, then drop the note, then the touch height until
        // the panel fits the budget
        for (int pass = 0; pass < 4; pass++) {
            gap = pass == 0 ? (wide ? 8 : 6) : 4;
            // The note survives only passes 0 and 1, and is never shown when returning.
            showNote = !returning && pass < 2;
            int touchMin = 0;
            if (noKeys) {
                // The touch minimum drops from 44 to 30 only on the final pass; with keys it stays
                // 0, so rows take their text height.
                touchMin = pass < 3 ? 44 : 30;
            }
            barH = noKeys ? Math.max(touchMin, line + 8) : touchH;
            halfMargin = margin / 2;
            // originY is the top of the bottom action strip, and budget is the height left above
            // it after a gap and half the margin.
            originY = usableH - Math.max(2, halfMargin) - barH;
            budget = originY - gap - halfMargin;
            int padY2 = padY * 2;
            primaryRowH = Math.max(primaryH + padY2, touchMin);
            secondaryRowH = Math.max(secondaryH + padY2, touchMin);
            linkH = Math.max(lineB + padY2 - 2, touchMin);
            int contentH;
            if (returning) {
                // The embedded assignment keeps cardH for the anchor layout further down.
                contentH = (this.cardH = cardTextH + padY2) + gap + primaryRowH + gap + secondaryRowH + gap + linkH;
            } else {
                contentH = headLines.length * lineB + gap + primaryRowH + gap + secondaryRowH;
                if (showNote) {
                    // The note adds its lines plus a 1 px divider with a gap on each side.
                    contentH = noteL.length * line + gap + 1 + gap + contentH;
                }
            }
            panelH = (pad + border) * 2 + contentH;
            // The first pass that fits wins; otherwise the values from the last pass remain.
            if (panelH <= budget) {
                break;
            }
        }
        overflow = panelH > budget;
        this.panelH = panelH;

        // brand block
        if (wide) {
            // The logo must leave room for the brand line and 8 px of spacing inside the budget.
            int maxLogo = Math.min(logoMax, budget - lineSmall - 8);
            int logo = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, maxLogo);
            this.logo = logo;
            brandOn = true;
            int brandBlock = (logo > 0 ? logo + 8 : 0) + lineSmall;
            // Centers the group made of the logo column, a 24 px gap and the panel; the column is
            // always logoMax wide, so a smaller logo does not move the panel.
            int groupStart = (sw - (logoMax + 24 + panelW)) / 2;
            this.panelX = groupStart + logoMax + 24;
            this.panelY = (budget - panelH) / 2 + halfMargin;
            int brandTop = (budget - brandBlock) / 2 + halfMargin;
            this.logoX = (logoMax - logo) / 2 + groupStart;
            this.logoY = brandTop;
            brandX = logoMax / 2 + groupStart;
            brandY = brandTop + (logo > 0 ? logo + 8 : 0);
        } else {
            panelX = (sw - panelW) / 2;
            int avail = budget - panelH - gap;
            // In narrow mode, the brand block is shown only if the space left after the panel and
            // gap holds at least one small line.
            brandOn = avail >= lineSmall;
            int logo = brandOn ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, avail - lineSmall - 6) : 0;
            this.logo = logo;
            int brandBlock = brandOn ? (logo > 0 ? logo + 4 : 0) + lineSmall : 0;
            // Centers the stack of brand block, gap and panel within the budget; clamping at 0
            // pins an overflowing stack to the top.
            int startY = Math.max(0, (budget - ((brandOn ? gap : 0) + brandBlock + panelH)) / 2) + halfMargin;
            this.logoX = (sw - logo) / 2;
            this.logoY = startY;
            this.brandX = sw / 2;
            this.brandY = (logo > 0 ? logo + 4 : 0) + startY;
            panelY = startY + (brandOn ? brandBlock + gap : 0);
        }

        // inner rows
        int ix = panelX + border + pad;
        int iy = panelY + border + pad;

        // anchor layout (inner rows)
        for (int role = 0; role < ACT_COUNT; role++) {
            aOn[role] = false;
        }
        noteOn = false;
        int rowY;
        if (returning) {
            cardX = ix;
            cardY = iy;
            cardW = innerW;
            rowY = this.cardH + gap + iy;
        } else {
            headX = ix;
            headY = iy;
            rowY = headLines.length * lineB + gap + iy;
        }
        place(ACT_PRIMARY, ix, rowY, innerW, primaryRowH);
        int secondaryY = primaryRowH + gap + rowY;
        place(ACT_SECONDARY, ix, secondaryY, innerW, secondaryRowH);
        int afterY = secondaryRowH + gap + secondaryY;
        // The link anchor exists only in returning mode, and the note only otherwise when the fit
        // loop kept it.
        if (returning) {
            place(ACT_LINK, ix, afterY, innerW, linkH);
        } else if (showNote) {
            this.dividerY = afterY;
            noteLines = noteL;
            noteX = ix;
            noteY = afterY + 1 + gap;
            noteOn = true;
        }

        // action server button + version line
        place(ACT_SERVER, margin, originY, staticActionW, barH);
        verX = sw - margin;
        // The version line is vertically centered in the bar, and verX marks the right margin.
        verY = (barH - line) / 2 + originY;
    }
}

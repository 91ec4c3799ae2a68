package s3;

/** Layout for the Home screen: a framed panel with a logo and brand mark, action rows and a
 *  server/version row at the bottom. */
public final class HomeLayout {

    public static final int ACT_PRIMARY = 0;
    public static final int ACT_SECONDARY = 1;
    public static final int ACT_LINK = 2;
    public static final int ACT_SERVER = 3;
    public static final int ACT_COUNT = 4;

    /** True for a wide viewport (the logo + brand mark sit beside the panel). */
    public boolean wide;
    /** Border, shadow and padding taken from OnboardingLayout. */
    public int border, shadow, pad;
    /** Panel rectangle. */
    public int panelX, panelY, panelW, panelH;
    /** Logo size (0 = hidden) and position, and the brand mark position. */
    public int logo, logoX, logoY, brandX, brandY;
    /** Brand wordmark is drawn when true. */
    public boolean brandOn;
    /** Heading block at (headX, headY): {@link #heading} wrapped to {@link #headLines}. */
    public String heading = "", note = "";
    public String[] headLines = {}, primaryLabelLines = {}, primarySubLines = {}, secondaryLines = {}, noteLines = {};
    public int headX, headY;
    /** Divider at {@link #dividerY} and the note block below it. */
    public int dividerY;
    public boolean noteOn;
    public int noteX, noteY;
    /** Welcome-back card at (cardX, cardY) sized cardW x cardH, laid out only when returning. */
    public boolean returning;
    public String cardTitle = "", cardUser = "", cardServer = "";
    public int cardX, cardY, cardW, cardH;
    /** Button labels. */
    public String primaryLabel = "", primarySub = "", secondaryLabel = "";
    public String linkLabel = "", serverLabel = "";
    public String version = "", brand = "";
    /** Version label position. */
    public int verX, verY;
    /** Per-action screen rectangles, indexed by the ACT_ constants. */
    public final int[] ax = new int[ACT_COUNT], ay = new int[ACT_COUNT], aw = new int[ACT_COUNT], ah = new int[ACT_COUNT];
    public final boolean[] aOn = new boolean[ACT_COUNT];
    /** True when the panel does not fit the available height. */
    public boolean overflow;

    /**
     * Fills every public field for a vw x vh viewport. returning and all label and heading strings
     * must be set before calling. keys selects the taller key-driven rows.
     */
    public void compute(OnboardingMetrics m, int vw, int vh, boolean keys) {
        wide = OnboardingLayout.isWide(vw, vh);
        border = OnboardingLayout.border(vw);
        shadow = OnboardingLayout.shadow(vw);
        pad = OnboardingLayout.pad(vw);
        int margin = OnboardingLayout.margin(vw);
        int bodyBottom = vh - OnboardingLayout.bar(keys);
        int bodyH = OnboardingLayout.line(m, 0);
        int headH = OnboardingLayout.line(m, 1);
        int smallH = OnboardingLayout.line(m, 2);
        // Index 0 is taken as the largest logo size. The wide layout reserves its full width
        // whatever size is finally picked.
        int maxLogo = OnboardingLayout.LOGO_SIZES[0];

        // Wide: the panel is capped at 300 px and leaves room for the logo column, a 24 px gap and
        // the margins. Portrait: capped at 320 px.
        int maxPanelW = wide ? Math.min(300, vw - maxLogo - 24 - margin * 2) : Math.min(320, vw - margin * 2);
        panelW = maxPanelW;
        int textW = maxPanelW - (pad + border) * 2;
        // When returning, the heading, sub-label and note are not wrapped; the welcome-back card
        // takes their place.
        headLines = returning ? new String[0] : OnboardingLayout.wrap(m, 1, heading, textW);
        primaryLabelLines = OnboardingLayout.wrap(m, 1, primaryLabel, textW - pad * 2 - 14);
        primarySubLines = returning ? new String[0]
                : OnboardingLayout.wrap(m, 0, primarySub, textW - pad * 2 - 14);
        secondaryLines = OnboardingLayout.wrap(m, 1, secondaryLabel, textW - pad * 2 - 14);
        String[] wrappedNote = returning ? new String[0] : OnboardingLayout.wrap(m, 0, note, textW);

        int labelH = primaryLabelLines.length * headH;
        int primH = primarySubLines.length * bodyH + labelH;
        int secH = secondaryLines.length * headH;
        int cardBodyH = bodyH * 2 + headH;
        int inset = wide ? 6 : 5;
        int barH = keys ? 44 : bodyH + 8;
        int serverW = pad * 2 + m.width(0, serverLabel) + border * 2;

        int gap = 0;
        int halfMargin = 0;
        int avail = 0;
        int totalH = 0;
        int secBtnH = 0;
        int linkBtnH = 0;
        int rowY = 0;
        boolean showDivider = false;
        int primBtnH = 0;
        int sideH = barH;
        /* Tighten the spacing step by step until the panel fits above the bottom row. */
        for (int iter = 0; iter < 4; iter++) {
            // The first pass uses the roomy gap and later passes use 4. The divider and note are
            // dropped from the third pass on. On the last pass, key rows shrink from 44 to 30.
            gap = iter == 0 ? (wide ? 8 : 6) : 4;
            showDivider = !returning && iter < 2;
            int minBtnH = keys ? (iter < 3 ? 44 : 30) : 0;
            sideH = keys ? Math.max(minBtnH, bodyH + 8) : barH;

            halfMargin = margin / 2;
            // The bottom row always keeps at least 2 px below it, even when the margin is 0.
            rowY = bodyBottom - Math.max(2, halfMargin) - sideH;

            avail = rowY - gap - halfMargin;
            int insets = inset * 2;
            primBtnH = Math.max(primH + insets, minBtnH);
            secBtnH = Math.max(secH + insets, minBtnH);
            linkBtnH = Math.max(headH + insets - 2, minBtnH);
            int contentH;
            if (returning) {
                // cardH is assigned inside the sum, so after the loop it holds the last pass's
                // value, which the card placement below reuses.
                contentH = (cardH = cardBodyH + insets) + gap + primBtnH + gap + secBtnH + gap + linkBtnH;
            } else {
                contentH = headLines.length * headH + gap + primBtnH + gap + secBtnH;
                if (showDivider) {
                    contentH = wrappedNote.length * bodyH + gap + 1 + gap + contentH;
                }
            }
            totalH = (pad + border) * 2 + contentH;
            if (totalH <= avail) break;
        }
        // If no pass fit, the last pass's sizes are kept as they are and only this flag records
        // it.
        overflow = totalH > avail;
        panelH = totalH;

        if (wide) {
            /* Cap the logo so the brand block fits, then centre the brand block in its gutter
             * and the panel beside it. */
            int logoLimit = Math.min(maxLogo, avail - smallH - 8);
            int logoSize = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit);
            logo = logoSize;
            brandOn = true;
            int brandBlock = (logoSize > 0 ? logoSize + 8 : 0) + smallH;
            // Centres logo column, gap and panel as one row. For example, vw 640 with a 96 px logo
            // and a 300 px panel: startX = (640-420)/2 = 110, panelX = 230.
            int startX = (vw - (maxLogo + 24 + maxPanelW)) / 2;
            panelX = startX + maxLogo + 24;
            panelY = (avail - panelH) / 2 + halfMargin;
            int brandTop = (avail - brandBlock) / 2 + halfMargin;
            logoX = (maxLogo - logoSize) / 2 + startX;
            logoY = brandTop;
            brandX = maxLogo / 2 + startX;
            brandY = brandTop + (logoSize > 0 ? logoSize + 8 : 0);
        } else {
            /* Portrait: the brand block sits above the panel when there is room for it. */
            panelX = (vw - maxPanelW) / 2;
            // Spare height above the panel after one gap. The brand appears only if at least one
            // small line fits there.
            int above = avail - totalH - gap;
            brandOn = above >= smallH;
            int logoLimit = above - smallH - 6;
            logo = brandOn ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit) : 0;
            int brandBlock;
            if (brandOn) {
                brandBlock = (logo > 0 ? logo + 4 : 0) + smallH;
            } else {
                brandBlock = 0;
            }
            /* Centre the brand block + gap + panel as one vertical stack, never above the top. */
            int stackTop = Math.max(0, (avail - ((brandOn ? gap : 0) + brandBlock + panelH)) / 2) + halfMargin;
            logoX = (vw - logo) / 2;
            logoY = stackTop;
            brandX = vw / 2;
            brandY = (logo > 0 ? logo + 4 : 0) + stackTop;
            panelY = stackTop + (brandOn ? brandBlock + gap : 0);
        }

        /* Lay out the panel's content as action rectangles in screen coordinates. */
        int left = panelX + border + pad, top = panelY + border + pad;
        // Every slot is cleared first, so a slot not placed in this call stays hidden. For
        // example, the link slot stays hidden when not returning.
        for (int slot = 0; slot < ACT_COUNT; slot++) {
            aOn[slot] = false;
        }
        noteOn = false;
        int cursor;
        if (returning) {
            cardX = left;
            cardY = top;
            cardW = textW;
            cursor = cardH + gap + top;
        } else {
            headX = left;
            headY = top;
            cursor = headLines.length * headH + gap + top;
        }
        place(ACT_PRIMARY, left, cursor, textW, primBtnH);
        int secY = primBtnH + gap + cursor;
        place(ACT_SECONDARY, left, secY, textW, secBtnH);
        int nextY = secBtnH + gap + secY;
        if (returning) {
            place(ACT_LINK, left, nextY, textW, linkBtnH);
        } else if (showDivider) {
            dividerY = nextY;
            noteLines = wrappedNote;
            noteX = left;
            noteY = nextY + 1 + gap;
            noteOn = true;
        }

        /* Server row on the bottom left, version label right-aligned on the same row. */
        place(ACT_SERVER, margin, rowY, serverW, sideH);
        verX = vw - margin;
        verY = (sideH - bodyH) / 2 + rowY;
    }

    /** Stores the rectangle of an action slot and marks it as shown. */
    private void place(int slot, int x, int y, int w, int h) {
        ax[slot] = x;
        ay[slot] = y;
        aw[slot] = w;
        ah[slot] = h;
        aOn[slot] = true;
    }
}

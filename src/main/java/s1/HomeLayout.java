/*
 * Lays out the Home hub for one screen size. A caller sets returning and the text fields, calls
 * compute, and then reads the positions, sizes and wrapped lines to paint. compute sizes a panel
 * from OnboardingLayout metrics and tries up to four progressively tighter spacings until the
 * panel fits above the version row. It then places the logo and brand beside the panel on wide
 * screens, or stacks them above it otherwise. Action rectangles go into the parallel ax/ay/aw/ah
 * arrays, indexed by the ACT_ constants, and aOn marks which slots exist after the current pass.
 */
package s1;

/**
 * Pure geometry for the Home hub. {@link #compute} fits the panel into the space
 * above the bottom bar/softkeys and places every action anchor. When even the
 * tightest spacing cannot fit, {@code overflow} is set.
 */
public final class HomeLayout {
    public static final int ACT_COUNT = 4;
    public static final int ACT_PRIMARY = 0;
    public static final int ACT_SECONDARY = 1;
    public static final int ACT_LINK = 2;
    public static final int ACT_SERVER = 3;

    /**
     * The parallel arrays share one index per action. aOn says whether that slot was placed in the
     * last compute.
     */
    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];
    public final boolean[] aOn = new boolean[ACT_COUNT];

    public int border;
    public int shadow;
    public int pad;
    public boolean wide;
    /**
     * An input read by compute. When true, compute drops the heading, sub-line and note, and adds
     * the account card and the link action.
     */
    public boolean returning;
    /**
     * An output. It is true when even the fourth, tightest attempt leaves the content taller than
     * the available height.
     */
    public boolean overflow;

    // logo / brand
    public int logo;
    public int logoX;
    public int logoY;
    public int brandX;
    public int brandY;
    public boolean brandOn;

    public int panelX;
    public int panelY;
    public int panelW;
    public int panelH;

    // heading (first-run only)
    public String heading = "";
    public int headX;
    public int headY;

    public String[] headLines = new String[0];
    public String primaryLabel = "";
    public String[] primaryLabelLines = new String[0];
    public String primarySub = "";
    public String[] primarySubLines = new String[0];
    public String secondaryLabel = "";
    public String[] secondaryLines = new String[0];
    public String note = "";
    public String[] noteLines = new String[0];
    public boolean noteOn;
    public int noteX;
    public int noteY;

    public String cardTitle = "";
    public String cardUser = "";
    public String cardServer = "";
    public int cardX;
    public int cardY;
    public int cardW;
    public int cardH;

    public String linkLabel = "";
    public String serverLabel = "";
    public String version = "";
    public String brand = "";
    public int verX;
    public int verY;

    public int dividerY;

    private void place(int id, int x, int y, int w, int h) {
        ax[id] = x;
        ay[id] = y;
        aw[id] = w;
        ah[id] = h;
        aOn[id] = true;
    }

    /**
     * Reads returning and the label strings, then rewrites the layout fields. It must run again
     * whenever those inputs or the screen size change.
     */
    public void compute(OnboardingMetrics metrics, int screenW, int screenH, boolean hasBottomBar) {
        wide = OnboardingLayout.isWide(screenW, screenH);
        border = OnboardingLayout.border(screenW);
        shadow = OnboardingLayout.shadow(screenW);
        pad = OnboardingLayout.pad(screenW);
        int margin = OnboardingLayout.margin(screenW);

        int contentBot = screenH - OnboardingLayout.bar(hasBottomBar);

        int f0 = OnboardingLayout.line(metrics, 0);
        int f1 = OnboardingLayout.line(metrics, 1);
        int f2 = OnboardingLayout.line(metrics, 2);
        int logoBudget = OnboardingLayout.LOGO_SIZES[0];

        int panelW;
        if (wide) {
            // Wide screens reserve the largest logo size plus a 24-pixel gutter beside the panel
            // before capping the panel at 300.
            panelW = Math.min(300, screenW - logoBudget - 24 - margin * 2);
        } else {
            // If margin returns 8 for screenW 240, this gives min(320, 224) = 224.
            panelW = Math.min(320, screenW - margin * 2);
        }
        this.panelW = panelW;
        // The width inside the border and padding. Labels inside the action cards lose another pad
        // on each side plus 14 pixels.
        int innerW = panelW - (pad + border) * 2;

        headLines = returning ? new String[0] : OnboardingLayout.wrap(metrics, 1, heading, innerW);
        primaryLabelLines = OnboardingLayout.wrap(
                metrics,
                1,
                primaryLabel,
                innerW - pad * 2 - 14);
        primarySubLines = returning ? new String[0]
                : OnboardingLayout.wrap(metrics, 0, primarySub, innerW - pad * 2 - 14);
        secondaryLines = OnboardingLayout.wrap(
                metrics,
                1,
                secondaryLabel,
                innerW - pad * 2 - 14);
        String[] noteWrapped = returning ? new String[0] : OnboardingLayout.wrap(metrics, 0, note, innerW);

        int primaryTextH = primarySubLines.length * f0 + primaryLabelLines.length * f1;
        int secondaryH = secondaryLines.length * f1;
        // returning-user card: title row plus two value rows
        int cardTextH = f0 * 2 + f1;
        int cardPad = wide ? 6 : 5;
        int defaultVersionH = hasBottomBar ? 44 : f0 + 8;
        int serverW = pad * 2 + metrics.width(0, serverLabel) + border * 2;

        // Shrink the gap, drop the note, then lower the control floor until the panel fits.
        int gap = 0;
        int halfMargin = 0;
        int availH = 0;
        int contentH = 0;
        int secondaryCardH = 0;
        int linkH = 0;
        int versionY = 0;
        boolean drawNote = false;
        int primaryCardH = 0;
        int versionH = defaultVersionH;
        // Each attempt relaxes a constraint. Attempt 0 uses gap 8 (wide) or 6, and later attempts
        // use 4. Attempts 2 and 3 drop the note. Attempt 3 lowers the minimum card height from 44
        // to 30 when there is a bottom bar. The first attempt whose content fits ends the loop.
        for (int attempt = 0; attempt < 4; attempt++) {
            gap = attempt == 0 ? (wide ? 8 : 6) : 4;
            drawNote = !returning && attempt < 2;
            int versionFloor = hasBottomBar ? (attempt < 3 ? 44 : 30) : 0;
            versionH = hasBottomBar ? Math.max(versionFloor, f0 + 8) : defaultVersionH;
            halfMargin = margin / 2;
            // Example: contentBot 300, margin 8 and versionH 44 give versionY = 300 - 4 - 44 =
            // 252. With gap 6, availH = 252 - 6 - 4 = 242.
            versionY = contentBot - Math.max(2, halfMargin) - versionH;
            availH = versionY - gap - halfMargin;

            int padding = cardPad * 2;
            // With a bottom bar, no card is shorter than versionFloor, however short its text.
            // Without a bottom bar the floor is 0.
            primaryCardH = Math.max(primaryTextH + padding, versionFloor);
            secondaryCardH = Math.max(secondaryH + padding, versionFloor);
            linkH = Math.max(f1 + padding - 2, versionFloor);

            int bodyH;
            if (returning) {
                // cardH is assigned inside this sum and reused later when the card is placed.
                bodyH = (cardH = cardTextH + padding) + gap + primaryCardH + gap + secondaryCardH + gap + linkH;
            } else {
                bodyH = headLines.length * f1 + gap + primaryCardH + gap + secondaryCardH;
                if (drawNote) {
                    // The note costs its wrapped lines, a gap, a 1-pixel divider and a second gap.
                    bodyH = noteWrapped.length * f0 + gap + 1 + gap + bodyH;
                }
            }
            contentH = (pad + border) * 2 + bodyH;
            if (contentH <= availH) {
                break;
            }
        }
        // The values from the last attempt remain, so an overflowing layout keeps the tightest
        // spacing and is placed anyway.
        overflow = contentH > availH;
        panelH = contentH;

        if (wide) {
            // The logo cap leaves room in availH for the brand line and an 8-pixel gap; this cap
            // is what pickSize receives.
            int logoMax = Math.min(logoBudget, availH - f2 - 8);
            int picked = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoMax);
            logo = picked;
            brandOn = true;
            int cluster = (picked > 0 ? picked + 8 : 0) + f2;
            // Centers the logo column, the 24-pixel gutter and the panel as one row. The panel and
            // the logo cluster are each centered vertically in availH, then shifted down by
            // halfMargin.
            int colLeft = (screenW - (logoBudget + 24 + panelW)) / 2;
            panelX = colLeft + logoBudget + 24;
            panelY = (availH - panelH) / 2 + halfMargin;
            int clusterY = (availH - cluster) / 2 + halfMargin;
            logoX = (logoBudget - picked) / 2 + colLeft;
            logoY = clusterY;
            brandX = logoBudget / 2 + colLeft;
            brandY = clusterY + (picked > 0 ? picked + 8 : 0);
        } else {
            // compact: logo strip + brand + panel stack vertically; the brand only
            // shows when it fits above the panel.
            panelX = (screenW - panelW) / 2;
            // The height left after the panel and one gap. The brand is shown only when at least
            // one f2 line fits in it.
            int space = availH - contentH - gap;
            boolean roomForBrand = space >= f2;
            brandOn = roomForBrand;
            int logoMax = space - f2 - 6;
            int picked = roomForBrand ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoMax) : 0;
            logo = picked;
            int logoStripH = roomForBrand ? (picked > 0 ? picked + 4 : 0) + f2 : 0;
            // Centers the optional logo strip, its gap and the panel as one block. The block never
            // starts above halfMargin.
            int clusterY = Math.max(0, (availH - ((roomForBrand ? gap : 0) + logoStripH + panelH)) / 2) + halfMargin;
            logoX = (screenW - logo) / 2;
            logoY = clusterY;
            brandX = screenW / 2;
            brandY = (logo > 0 ? logo + 4 : 0) + clusterY;
            panelY = clusterY + (brandOn ? logoStripH + gap : 0);
        }

        int innerX = panelX + border + pad;
        int innerY = panelY + border + pad;

        // Clears every slot first, so an action placed by an earlier call (such as the link from a
        // returning pass) does not stay marked present.
        for (int i = 0; i < ACT_COUNT; i++) {
            aOn[i] = false;
        }
        noteOn = false;

        int y;
        if (returning) {
            cardX = innerX;
            cardY = innerY;
            cardW = innerW;
            y = cardH + gap + innerY;
        } else {
            headX = innerX;
            headY = innerY;
            // On first-run screens, the action cards start one gap below the wrapped heading.
            y = headLines.length * f1 + gap + innerY;
        }

        place(ACT_PRIMARY, innerX, y, innerW, primaryCardH);
        int secondaryY = primaryCardH + gap + y;
        place(ACT_SECONDARY, innerX, secondaryY, innerW, secondaryCardH);
        int linkY = secondaryCardH + gap + secondaryY;

        if (returning) {
            place(ACT_LINK, innerX, linkY, innerW, linkH);
        } else if (drawNote) {
            dividerY = linkY;
            noteLines = noteWrapped;
            noteX = innerX;
            noteY = linkY + 1 + gap;
            noteOn = true;
        }
        // The server action sits at the left margin on the version row, sized to its label plus
        // padding and border. verY centers one f0 line within that row.
        place(ACT_SERVER, margin, versionY, serverW, versionH);
        verX = screenW - margin;
        verY = (versionH - f0) / 2 + versionY;
    }
}

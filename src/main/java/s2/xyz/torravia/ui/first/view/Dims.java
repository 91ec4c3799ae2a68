package s2.xyz.torravia.ui.first.view;

/**
 * All vertical dimensions on the first-time screens, with every gap scaled by one uniform factor.
 */
public final class Dims {

    // Elements.
    public static final float FIELD_H = 52f;
    public static final float BUTTON_H = 54f;
    public static final float BACK_H = 44f;
    public static final float LINK_H = 44f;
    public static final float FOOTER_H = 44f;

    public static final float TITLE_34 = 41f;
    public static final float TITLE_32 = 38f;
    public static final float NAME_36 = 43f;
    public static final float MONO_48 = 58f;
    public static final float TEXT_17 = 24f;
    public static final float TEXT_15 = 22f;
    public static final float TEXT_14 = 20f;

    // Padding and spacing.
    public static final float PAD_V = 28f;
    public static final float PAD_H = 36f;
    public static final float BUTTON_W = 400f;

    /** Height of a one-line notice row. */
    private static final float NOTICE_ROW = 45f;

    /** Factor applied to every gap. 1.0 = roomy, below = squeezed. */
    public final float gap;
    public final float logoNew;
    public final float logoBack;

    private Dims(float gap, float logoNew, float logoBack) {
        this.gap = gap;
        this.logoNew = logoNew;
        this.logoBack = logoBack;
    }

    /** The full-size dimensions. */
    public static Dims roomy() {
        return new Dims(1f, 120f, 104f);
    }

    /**
     * Dimensions whose tallest page fits in {@code available} pixels, shrinking gaps and logos in
     * steps; the smallest set when nothing fits.
     */
    public static Dims forHeight(float available) {
        Dims roomy = roomy();
        // Full-size dimensions are kept whenever the tallest page already fits.
        if (roomy.worstPage() <= available) return roomy;

        // Tries gap factors from 0.9 down to 0.4; logos shrink with the gap but never below 0.6 of
        // full size, e.g. gap 0.5 gives logos of 72 and 62.4.
        for (float gap = 0.9f; gap >= 0.4f; gap -= 0.1f) {
            Dims trial = new Dims(gap,
                    Math.max(0.60f, gap) * 120f,
                    Math.max(0.60f, gap) * 104f);
            if (trial.worstPage() <= available) return trial;
        }
        // Nothing fit, so the smallest set is returned even though its tallest page may still
        // exceed available.
        return new Dims(0.4f, 72f, 62f);
    }

    /** Applies the gap factor, rounded to whole pixels. */
    public float g(float n) {
        // Rounds to whole pixels, e.g. g(22f) at a factor of 0.7 is 15.4, which becomes 15.
        return Math.round(n * gap);
    }

    /** The card stack or the dialog block, whichever is taller, plus padding. */
    public float cardHeight() {
        float tiles = TEXT_15 + g(12f) + MONO_48 + g(12f) + TEXT_15;
        // Only the leading 10 is scaled; the 156 + 20 block keeps its size at every factor.
        float dialog = g(10f) + 156f + 20f;
        return Math.max(tiles, dialog) + PAD_V * 2f;
    }

    /**
     * A single notice row, the same height as the note block in noteHeight.
     */
    public float errorHeight() {
        return NOTICE_ROW;
    }

    public float loginHeight() {
        float title = TITLE_32 + g(8f) + TEXT_17;
        float topBar = g(22f) + title;
        float formBlock = (g(8f) + TEXT_15 + FIELD_H) * 2f + topBar;
        float checks = g(14f) + formBlock;
        float status = g(14f) + checks;
        float footerBlock = errorHeight() + status + g(22f) + BACK_H + g(22f) + BUTTON_H;
        return g(22f) + footerBlock + FOOTER_H + 100f;
    }

    public float homeNewHeight() {
        float formBlock = logoNew + g(18f) + TITLE_34 + g(6f) + TEXT_17 + g(44f) + BUTTON_H + g(12f) + BUTTON_H;
        float withGap = g(18f) + formBlock;
        float withNote = noteHeight() + withGap;
        return g(10f) + withNote + NOTICE_ROW + PAD_V * 2f + FOOTER_H;
    }

    public float linkedHeight() {
        return 72f + g(24f) + TEXT_17 + g(8f) + NAME_36 + g(24f) + 4f + g(24f) + TEXT_15;
    }

    public float homeBackHeight() {
        float identity = logoBack + g(22f) + TEXT_17 + g(6f) + NAME_36 + g(6f) + TEXT_15;
        float actions = identity + g(40f) + BUTTON_H + g(14f) + BACK_H;
        return g(6f) + actions + NOTICE_ROW + PAD_V * 2f + FOOTER_H;
    }

    /** The tallest of the pages that share the panel. */
    public float worstPage() {
        // Covers the home-new, home-back, login and link pages; forHeight compares only this value
        // against the available height.
        return Math.max(
                Math.max(homeNewHeight(), homeBackHeight()),
                Math.max(loginHeight(), linkHeight()));
    }

    /** The height of the note block the home-new form reserves. */
    public float noteHeight() {
        return NOTICE_ROW;
    }

    public float linkHeight() {
        float titles = TITLE_34 + g(10f) + TEXT_17;
        float body = g(28f) + titles;
        float detail = cardHeight() + body + g(28f) + TEXT_15;
        return g(28f) + detail + LINK_H + 100f;
    }
}

/*
 * Computes the vertical spacing for the first-run pages so the tallest of them fits a given
 * content height. Each page height method adds fixed text and control heights to spacing passed
 * through g(), which scales by the gap factor. worstPage takes the largest of the home, login and
 * link totals, and forHeight searches gap factors from roomy to tight until that maximum fits.
 * Logo sizes shrink with the gap, floored at 0.6 of their roomy size during the search.
 */
package s1.xyz.torravia.ui.first.view;

public final class Dims {
    public static final float BACK_H = 44.0f;
    public static final float BUTTON_H = 54.0f;
    public static final float BUTTON_W = 400.0f;
    public static final float FIELD_H = 52.0f;
    public static final float FOOTER_H = 44.0f;
    public static final float LINK_H = 44.0f;
    public static final float MONO_48 = 58.0f;
    public static final float NAME_36 = 43.0f;
    private static final float NOTICE_ROW = 45.0f;
    public static final float PAD_H = 36.0f;
    public static final float PAD_V = 28.0f;
    public static final float TEXT_14 = 20.0f;
    public static final float TEXT_15 = 22.0f;
    public static final float TEXT_17 = 24.0f;
    public static final float TITLE_32 = 38.0f;
    public static final float TITLE_34 = 41.0f;
    public final float gap;
    public final float logoBack;
    public final float logoNew;

    private Dims(float gap, float logoNew, float logoBack) {
        this.gap = gap;
        this.logoNew = logoNew;
        this.logoBack = logoBack;
    }

    /**
     * Tries a full gap first, then steps down by 0.1 from 0.9 while the factor is at least 0.4,
     * returning the first that fits; if none fits, it returns the tightest spacing with small
     * fixed logos even though the pages may still overflow.
     */
    public static Dims forHeight(float contentHeight) {
        Dims roomy = roomy();
        if (roomy.worstPage() <= contentHeight) {
            return roomy;
        }
        for (float gap = 0.9f; gap >= 0.4f; gap -= 0.1f) {
            // At gap 0.9 the logos are 108 and 93.6 pixels; from 0.6 down they stay at 72 and
            // 62.4.
            float logoScale = Math.max(0.6f, gap);
            Dims dims = new Dims(gap, 120.0f * logoScale, 104.0f * logoScale);
            if (dims.worstPage() <= contentHeight) {
                return dims;
            }
        }
        return new Dims(0.4f, 72.0f, 62.0f);
    }

    public static Dims roomy() {
        return new Dims(1.0f, 120.0f, 104.0f);
    }

    public final float cardHeight() {
        float contentHeight = TEXT_15 + g(12.0f) + MONO_48 + g(12.0f) + TEXT_15;
        // The card is the taller of its text column and the 156-pixel block with caption, plus
        // vertical padding; at gap 1.0 that is max(126, 186) + 56 = 242.
        return Math.max(contentHeight, g(10.0f) + 156.0f + TEXT_14) + PAD_V * 2.0f;
    }

    public final float errorHeight() {
        return NOTICE_ROW;
    }

    public final float homeBackHeight() {
        float col = this.logoBack + g(22.0f) + TEXT_17 + g(6.0f) + NAME_36 + g(6.0f) + TEXT_15 + g(40.0f) + BUTTON_H + g(14.0f) + BACK_H;
        return col + g(6.0f) + NOTICE_ROW + PAD_V * 2.0f + FOOTER_H;
    }

    public final float homeNewHeight() {
        float col = this.logoNew + g(18.0f) + TITLE_34 + g(6.0f) + TEXT_17 + g(44.0f) + BUTTON_H + g(12.0f) + BUTTON_H + g(18.0f);
        return col + noteHeight() + g(10.0f) + NOTICE_ROW + PAD_V * 2.0f + FOOTER_H;
    }

    public final float linkHeight() {
        float title = TITLE_34 + g(10.0f) + TEXT_17;
        float top = g(28.0f) + title;
        // The link page includes the card height, so a smaller gap shrinks it both inside the card
        // and around it.
        float body = cardHeight() + top + g(28.0f) + TEXT_15;
        return g(28.0f) + body + LINK_H + 100.0f;
    }

    public final float linkedHeight() {
        return 72.0f + g(24.0f) + TEXT_17 + g(8.0f) + NAME_36 + g(24.0f) + 4.0f + g(24.0f) + TEXT_15;
    }

    public final float loginHeight() {
        float title = TITLE_32 + g(8.0f) + TEXT_17;
        float top = g(22.0f) + title;
        float withFields = (g(8.0f) + TEXT_15 + FIELD_H) * 2.0f + top;
        float withGap = g(14.0f) + withFields;
        float withSecondGap = g(14.0f) + withGap;
        float withButtons = errorHeight() + withSecondGap + g(22.0f) + BACK_H + g(22.0f) + BUTTON_H;
        return g(22.0f) + withButtons + FOOTER_H + 100.0f;
    }

    public final float noteHeight() {
        return NOTICE_ROW;
    }

    // Scales a spacing value by the gap factor, rounded to whole pixels.
    public final float g(float value) {
        // At gap 0.9, g(12) is round(10.8) = 11; the result is always a whole number stored as a
        // float.
        return Math.round(this.gap * value);
    }

    /**
     * linkedHeight is not part of this maximum, so it never affects the chosen spacing.
     */
    public final float worstPage() {
        return Math.max(Math.max(homeNewHeight(), homeBackHeight()), Math.max(loginHeight(), linkHeight()));
    }
}

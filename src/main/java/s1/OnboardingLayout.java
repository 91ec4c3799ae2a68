package s1;

import java.util.ArrayList;
import java.util.List;

/** Sizes shared by the onboarding screens, scaled by screen width, and the label wrapping. */
public final class OnboardingLayout {

    /** Logo sizes from largest to smallest. */
    public static final int[] LOGO_SIZES = {96, 64, 48, 32};

    /** Screens at least this wide use the roomy sizes. */
    private static final int ROOMY_W = 400;
    /** Height of the softkey bar at the bottom of the screen. */
    private static final int BAR_H = 26;

    private OnboardingLayout() {
    }

    /** Landscape screens with room for the logo column beside the panel. */
    public static boolean isWide(int w, int h) {
        // Example: 800x480 is wide. 480x800 and 479x300 are not.
        return w > h && w >= 480;
    }

    public static int border(int w) {
        // Widths of 400 and up get the roomy sizes here and in shadow, pad and margin.
        return w >= ROOMY_W ? 2 : 1;
    }

    public static int shadow(int w) {
        return w >= ROOMY_W ? 3 : 2;
    }

    public static int pad(int w) {
        return w >= ROOMY_W ? 6 : 4;
    }

    public static int margin(int w) {
        return w >= ROOMY_W ? 16 : 8;
    }

    /** Height the bottom bar takes, or 0 without one. */
    public static int bar(boolean on) {
        return on ? BAR_H : 0;
    }

    public static int line(OnboardingMetrics m, int font) {
        return m.height(font);
    }

    /** The largest size that is at most max, or 0 when none is. */
    public static int pickSize(int[] sizes, int max) {
        // sizes must run from largest to smallest, so the first fit is the largest. Example: with
        // LOGO_SIZES, max 70 gives 64 and max 20 gives 0.
        for (int size : sizes) {
            if (size <= max) {
                return size;
            }
        }
        return 0;
    }

    /**
     * Splits text into lines no wider than maxW, breaking at spaces; a single word wider than maxW
     * takes a line of its own. Empty text gives no lines.
     */
    public static String[] wrap(OnboardingMetrics m, int font, String text, int maxW) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Null counts as empty. Trimming first stops leading space from producing an empty first
        // word. Splitting empty text gives one empty word, which is skipped.
        for (String word : (text == null ? "" : text).trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            // A break happens only after a non-empty line, so a word wider than maxW still lands
            // alone on a line.
            if (line.length() > 0 && m.width(font, line + " " + word) > maxW) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines.toArray(new String[0]);
    }
}

package s3;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes and text wrapping shared by the onboarding layouts. Frame sizes step up on screens at
 * least 480 px wide.
 */
public final class OnboardingLayout {
    /** Logo sizes, largest first. */
    public static final int[] LOGO_SIZES = {96, 72, 48};
    private static final int LINE_GAP = 2;
    private static final int SOFTKEY_BAR = 26;

    private OnboardingLayout() {
    }

    /** Wide when landscape and the logo column, its gutter and a 300 px panel fit side by side. */
    public static boolean isWide(int w, int h) {
        return w > h && w >= LOGO_SIZES[0] + 24 + 300 + margin(w) * 2;
    }

    public static int border(int w) {
        return w >= 480 ? 2 : 1;
    }

    public static int shadow(int w) {
        return w >= 480 ? 3 : 2;
    }

    public static int pad(int w) {
        return w >= 480 ? 6 : 4;
    }

    public static int margin(int w) {
        return w >= 480 ? 16 : 8;
    }

    /** Height kept free at the bottom for the soft-key bar. */
    public static int bar(boolean hasBottomBar) {
        return hasBottomBar ? SOFTKEY_BAR : 0;
    }

    /** Line height of a face, with its leading. */
    public static int line(OnboardingMetrics m, int face) {
        return m.height(face) + LINE_GAP;
    }

    /** The largest size not above max, or 0 when none fits. */
    public static int pickSize(int[] sizes, int max) {
        int best = 0;
        for (int size : sizes) {
            if (size <= max && size > best) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Wraps text at spaces into lines no wider than width; a word wider than a line is cut between
     * characters. Empty text gives no lines.
     */
    public static String[] wrap(OnboardingMetrics m, int face, String text, int width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.trim().split(" +")) {
            if (word.isEmpty()) {
                continue;
            }
            String joined = line.isEmpty() ? word : line + " " + word;
            if (m.width(face, joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
            line = word;
            while (line.length() > 1 && m.width(face, line) > width) {
                int cut = line.length() - 1;
                while (cut > 1 && m.width(face, line.substring(0, cut)) > width) {
                    cut--;
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines.toArray(new String[0]);
    }
}

package s2;

/**
 * Counts how many of two optional item facts are shown for a given option.
 * Returns 0 unless the description flag is set.
 */
public final class HiddenOptionDisplay {
    private HiddenOptionDisplay() {
    }

    /**
     * Yields 0, 1 or 2. Each shown fact whose option equals targetOption adds one, and both count
     * when they share the target.
     */
    public static int activeLineCount(boolean compactDescription,
                                      int targetOption,
                                      boolean showing98,
                                      int option98,
                                      boolean showing109,
                                      int option109) {
        if (!compactDescription) return 0;
        int lines = 0;
        if (showing98 && option98 == targetOption) lines++;
        if (showing109 && option109 == targetOption) lines++;
        return lines;
    }
}

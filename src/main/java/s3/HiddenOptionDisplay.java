package s3;

/** Số dòng phần ẩn phải hiện ở slot i (0-based). */
public final class HiddenOptionDisplay {

    private HiddenOptionDisplay() {}

    /**
     * An active option adds one line, only on the slot matching its 0-based index. Both options on
     * the same slot give 2.
     */
    public static int activeLineCount(boolean showHidden, int i, boolean opt85Active, int opt85From0Based,
            boolean opt86Active, int opt86From0Based) {
        if (!showHidden) return 0;
        int n = 0;
        if (opt85Active && opt85From0Based == i) n++;
        if (opt86Active && opt86From0Based == i) n++;
        return n;
    }
}

package xyz.torravia.multi.ui;

/**
 * Drag-versus-tap rules for overlay bubbles, as pure functions so input
 * handling and tests can share one threshold and one check.
 */
public final class BubbleGesture {
    /**
     * Drag-vs-tap threshold: a release within this many stage pixels of its
     * touch-down is a tap rather than a drag.
     */
    public static final float DEFAULT_DRAG_THRESHOLD = 8f;

    private BubbleGesture() {
    }

    /**
     * @return true if the point {@code (upX, upY)} lies farther than
     *         {@code threshold} from the touch-down at {@code (downX, downY)}.
     */
    public static boolean isDrag(float downX, float downY, float upX, float upY, float threshold) {
        float dx = upX - downX;
        float dy = upY - downY;
        // Squared distances avoid a square root. The test is strict, so a release exactly
        // threshold away is a tap. With 8: (6, 8) is 100 > 64, which is a drag.
        return dx * dx + dy * dy > (threshold * threshold);
    }
}

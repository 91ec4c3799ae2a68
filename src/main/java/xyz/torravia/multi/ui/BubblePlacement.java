package xyz.torravia.multi.ui;

/**
 * The snap-and-store placement model shared by overlay bubbles.
 *
 * <p>A bubble snaps to the nearer horizontal edge and stores a vertical
 * position as a ratio over the free span.
 *
 * <p>Pure geometry with no Scene2D actors, so the bubble placement rules
 * (snap, clamp, ratio persistence) unit-test with plain numbers.</p>
 */
public final class BubblePlacement {
    /** Horizontal edge the bubble snaps to. */
    public enum Edge { LEFT, RIGHT }

    /** Resolved placement: the snapped edge plus the clamped origin. */
    public static final class Position {
        public final Edge edge;
        public final float x;
        public final float y;

        public Position(Edge edge, float x, float y) {
            this.edge = edge;
            this.x = x;
            this.y = y;
        }
    }

    public static final float JOYSTICK_CLEARANCE = 108f;

    private BubblePlacement() {
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Snaps the bubble origin `(x, y)` to the nearer horizontal edge and
     * clamps its vertical position between the margins.
     */
    public static Position snap(
            float x, float y, float width, float height,
            float stageWidth, float stageHeight,
            float leftMargin,
            float rightMargin, float topMargin, float bottomMargin,
            float leftEdgeClearance
    ) {
        float minX = leftMargin;
        // If the stage is smaller than the bubble plus margins, max collapses the range to the
        // minimum, so it never inverts and the bubble sits at the left or bottom margin.
        float maxX = Math.max(minX, stageWidth - rightMargin - width);
        float minY = bottomMargin;
        float maxY = Math.max(minY, stageHeight - topMargin - height);
        // Compares the bubble's centre with the stage's centre. A tie goes LEFT: stage 800, width
        // 60, x 370 gives 400 <= 400.
        Edge edge = x + width / 2f <= stageWidth / 2f ? Edge.LEFT : Edge.RIGHT;
        float snapX = edge == Edge.LEFT ? minX : maxX;
        float snapY = clamp(y, minY, maxY);
        // On the left edge, keep at least leftEdgeClearance above the lowest position.
        if (edge == Edge.LEFT && snapY < minY + leftEdgeClearance) {
            // Capped at maxY so the clearance never pushes the bubble above the top margin. With
            // minY 20 and clearance 108 it rises to 128.
            snapY = Math.min(maxY, minY + leftEdgeClearance);
        }
        return new Position(edge, snapX, snapY);
    }

    /** Vertical ratio (0..1) of `y` across the bubble's free span. */
    public static float verticalRatio(
            float y,
            float sizePx,
            float stageHeight,
            float topMargin,
            float bottomMargin
    ) {
        // A span of zero or less returns 0 rather than dividing by it. Stage 720, top 40, bottom
        // 20, size 60 gives a range of 600, and y 320 gives 0.5.
        float range = stageHeight - topMargin - bottomMargin - sizePx;
        if (range <= 0f) return 0f;
        return clamp((y - bottomMargin) / range, 0f, 1f);
    }

    /** Origin y from a stored vertical `ratio` (0 = lowest, 1 = highest position). */
    public static float fromVerticalRatio(
            float verticalRatio,
            float sizePx,
            float stageHeight,
            float topMargin,
            float bottomMargin
    ) {
        // This is the inverse of verticalRatio. Ratios outside 0..1 are clamped, so a stored value
        // always lands inside the free span.
        float range = stageHeight - topMargin - bottomMargin - sizePx;
        if (range <= 0f) return bottomMargin;
        float t = clamp(verticalRatio, 0f, 1f);
        return bottomMargin + t * range;
    }
}

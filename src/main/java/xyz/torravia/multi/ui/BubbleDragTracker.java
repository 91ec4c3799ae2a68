package xyz.torravia.multi.ui;

/**
 * Pure state for one bubble-drag gesture: remembers where the touch went
 * down and whether the movement has crossed the drag threshold, so a
 * release can be told apart as a drag end or a plain tap.
 */
final class BubbleDragTracker {
    public enum Release { TAP, DRAG_END }

    private final float threshold;
    private float grabLocalX;
    private float grabLocalY;
    private float downStageX;
    private float downStageY;
    private boolean dragging;

    public BubbleDragTracker(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Arms the tracker at the given finger position. {@code grabLocalX/Y}
     * locate where inside the bubble the finger landed, so {@link #dragged}
     * keeps that same grab point under the finger as it moves.
     */
    public void down(float grabLocalX, float grabLocalY, float stageX, float stageY) {
        // Clearing dragging here keeps a drag from an earlier gesture from carrying over into this
        // one.
        this.dragging = false;
        this.grabLocalX = grabLocalX;
        this.grabLocalY = grabLocalY;
        this.downStageX = stageX;
        this.downStageY = stageY;
    }

    /**
     * @return the new bubble origin to apply, or {@code null} if the movement
     *         hasn't (yet) crossed the drag threshold.
     */
    public float[] dragged(float stageX, float stageY) {
        // Distance is measured from the touch-down point, not the last move. Once crossed,
        // dragging stays on until up(), even if the finger comes back near the start.
        if (!dragging && BubbleGesture.isDrag(downStageX, downStageY, stageX, stageY, threshold)) {
            dragging = true;
        }
        if (dragging) {
            // The grab offset keeps the same point under the finger. A grab at (10, 5) with the
            // finger at (100, 200) gives origin (90, 195).
            return new float[]{stageX - grabLocalX, stageY - grabLocalY};
        }
        return null;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Records the release and reports whether it ended a real drag or was
     * just a tap.
     */
    public Release up() {
        Release release = dragging ? Release.DRAG_END : Release.TAP;
        // Resets so the next gesture starts as a tap.
        dragging = false;
        return release;
    }
}

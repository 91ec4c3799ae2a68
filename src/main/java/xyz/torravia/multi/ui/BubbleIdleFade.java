package xyz.torravia.multi.ui;

/**
 * Idle fade shared by overlay bubbles: after {@link #IDLE_DELAY_MS} without
 * activity the bubble starts resting, easing over {@link #TRANSITION_MS}
 * towards {@link #RESTING_ALPHA} and a partly off-screen position; activity
 * wakes it again.
 *
 * <p>Times are passed in by the caller, so every timing rule is testable
 * with a fake clock. This class keeps one {@code restAmount} scalar
 * (0 active - 1 resting), so call sites can interpolate alpha and x from it.
 */
public final class BubbleIdleFade {
    public static final float RESTING_ALPHA = 0.4f;
    public static final long IDLE_DELAY_MS = 4000L;
    public static final long TRANSITION_MS = 200L;

    private long lastActivityMs;
    private boolean resting;
    private long restStartMs;

    public BubbleIdleFade(long nowMs) {
        this.lastActivityMs = nowMs;
    }

    /**
     * Where the bubble comes to rest at {@code restAmount} 1: half of it
     * (clamped to {@code [minSize, size]}) stays on screen at the given edge.
     */
    public static float restX(boolean fromRight, float size, float minSize, float leftX, float rightX) {
        // For size 60 and minSize 24, 30 pixels remain between x and the edge. If minSize exceeds
        // size, the value is capped at size.
        float onStage = Math.min(size, Math.max(minSize, 0.5f * size));
        return fromRight
                ? rightX - onStage
                : leftX - (size - onStage);
    }

    public static float alpha(float restAmount) {
        // Linear in restAmount: 0 gives 1, 1 gives 0.4, and 0.5 gives 0.7.
        return 1f + (RESTING_ALPHA - 1f) * restAmount;
    }

    public boolean isResting() {
        return resting;
    }

    public float restAmount(long nowMs) {
        if (!resting) return 0f;
        // t counts from the moment resting began. At 50 ms, t = 0.25, which smooths to 0.15625. At
        // 100 ms it is 0.5.
        float t = (nowMs - restStartMs) / (float) TRANSITION_MS;
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        // smoothstep
        return t * t * (3f - 2f * t);
    }

    /**
     * Advances the state machine for one frame: start resting after
     * {@link #IDLE_DELAY_MS} of inactivity, and wake on a touch.
     */
    public void update(long nowMs, boolean touched) {
        if (touched) {
            wake(nowMs);
            return;
        }
        // Idle time counts from the last wake or from construction, and exactly 4000 ms is enough.
        // restStartMs is set only once per rest.
        if (!resting && nowMs - lastActivityMs >= IDLE_DELAY_MS) {
            resting = true;
            restStartMs = nowMs;
        }
    }

    /**
     * There is no eased wake-up: restAmount drops straight back to 0.
     */
    public void wake(long nowMs) {
        resting = false;
        lastActivityMs = nowMs;
    }
}

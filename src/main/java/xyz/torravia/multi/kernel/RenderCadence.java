/*
 * Decides frame by frame which slots to draw, lowering their draw rate while frames run long. Each
 * frame the caller calls beginFrame, checks isDue per slot, calls markDrawn after drawing one, and
 * may call noteHeldBack to flag the frame. beginFrame records the previous frame's length and flag
 * into a 30-frame window; pressure in a full window raises the level up to 2, and 120
 * pressure-free frames lower it by one. nonHeroFps turns the level into the rate that markDrawn
 * uses to space each slot's next due time.
 */
package xyz.torravia.multi.kernel;

import java.util.Locale;

/**
 * Adaptive per-slot draw cadence: steps a load level up under frame pressure and back down after
 * a sustained recovery, and schedules non-hero slot draws from that level.
 */
public final class RenderCadence {

    /**
     * About one 60 Hz frame; budgetForRefreshRate never returns less.
     */
    public static final long DEFAULT_BUDGET_NANOS = 16_600_000L;
    public static final int MAX_LEVEL = 2;
    public static final int WINDOW_FRAMES = 30;
    public static final int PRESSURE_FRAMES = 15;
    public static final int RECOVERY_FRAMES = 120;
    public static final int MAX_SAMPLE_MS = 250;

    private final long budgetNanos;
    private final long[] samples = new long[WINDOW_FRAMES];
    private int sampleIndex;
    private int sampleCount;
    private long sampleSum;
    private int pressureBits;
    /**
     * Starts at the window length so a first step up is allowed as soon as the window fills.
     */
    private int framesSinceStep = WINDOW_FRAMES;
    private int framesUnderBudget;
    private int level;

    private static final long NANOS = 1_000_000_000L;
    private static final long MIN_FRAME_NANOS = 1_000_000L;
    private static final long MAX_FRAME_NANOS = 33_000_000L;
    private static final long MAX_SAMPLE_NANOS = MAX_SAMPLE_MS * 1_000_000L;

    private final long[] nextDue;
    private long frameStart;
    /**
     * Clamped period used for isDue's half-frame tolerance; starts at about one 60 Hz frame.
     */
    private long frameNanos = 16_666_667L;
    private boolean started;
    private boolean heldBack;

    /** Uses the default frame budget. */
    public RenderCadence(int slots) {
        this(slots, DEFAULT_BUDGET_NANOS);
    }

    public RenderCadence(int slots, long budgetNanos) {
        if (slots < 1) throw new IllegalArgumentException("slots must be >= 1, got " + slots);
        if (budgetNanos <= 0) throw new IllegalArgumentException(
                "budgetNanos must be > 0, got " + budgetNanos);
        this.budgetNanos = budgetNanos;
        // Sized so slot ids 0 to slots index directly; every entry starts at due time 0.
        nextDue = new long[slots + 1];
    }

    /** Frame budget for the given OS name and display refresh rate. */
    public static long budgetForDisplay(String os, int refreshHz) {
        return budgetForRefreshRate(vsyncRate(os, refreshHz));
    }

    /** Frame period plus one millisecond, never below the default budget. */
    public static long budgetForRefreshRate(int refreshHz) {
        if (refreshHz <= 0) return DEFAULT_BUDGET_NANOS;
        // Example: 144 Hz gives 6,944,444 ns plus 1 ms, under the default, so 16.6 ms is returned;
        // 50 Hz gives 21 ms.
        long frameNanos = NANOS / refreshHz;
        return Math.max(DEFAULT_BUDGET_NANOS, frameNanos + MIN_FRAME_NANOS);
    }

    /** Records one frame sample and steps the level once the window is full. */
    private void record(long frameNanos, boolean heldBack) {
        // Subtracting the sample being overwritten keeps sampleSum equal to the ring's total
        // without re-summing.
        sampleSum += frameNanos - samples[sampleIndex];
        // The mask keeps 30 bits, one held-back flag per window frame, newest in bit 0.
        pressureBits = ((pressureBits << 1) | (heldBack ? 1 : 0)) & 0x3fff_ffff;
        samples[sampleIndex] = frameNanos;
        sampleIndex = (sampleIndex + 1) % WINDOW_FRAMES;
        if (sampleCount < WINDOW_FRAMES) sampleCount++;
        if (framesSinceStep < Integer.MAX_VALUE) framesSinceStep++;

        if (sampleCount < WINDOW_FRAMES) return;
        // With the default budget, pressure means over 498 ms in the last 30 frames or at least 15
        // of them held back.
        boolean pressured = sampleSum > budgetNanos * WINDOW_FRAMES
                || Integer.bitCount(pressureBits) >= PRESSURE_FRAMES;
        if (!pressured) {
            // Only while above level 0: 120 consecutive unpressured frames drop one level and
            // restart both counters.
            if (level > 0 && ++framesUnderBudget >= RECOVERY_FRAMES) {
                level--;
                framesUnderBudget = 0;
                framesSinceStep = 0;
            }
        } else {
            framesUnderBudget = 0;
            // Requiring 30 frames since the last step means each increase is judged on samples
            // recorded after the previous change.
            if (level < MAX_LEVEL && framesSinceStep >= WINDOW_FRAMES) {
                level++;
                framesSinceStep = 0;
            }
        }
    }

    /** macOS presents at most 60 fps regardless of the display's refresh rate. */
    public static int vsyncRate(String os, int refreshHz) {
        if (os != null && os.toLowerCase(Locale.ROOT).startsWith("mac")) {
            // Example: a Mac at 120 Hz yields 60, at 50 Hz yields 50, and with an unknown rate of
            // 0 yields 60; other systems pass the rate through, with negatives becoming 0.
            return refreshHz > 0 ? Math.min(60, refreshHz) : 60;
        }
        return Math.max(refreshHz, 0);
    }

    public void beginFrame(long nowNanos) {
        if (started) {
            long delta = nowNanos - frameStart;
            // Gaps of zero, negative or over 250 ms are dropped; otherwise the window records the
            // raw gap while frameNanos gets the clamped one.
            if (delta > 0 && delta <= MAX_SAMPLE_NANOS) {
                frameNanos = Math.max(MIN_FRAME_NANOS, Math.min(MAX_FRAME_NANOS, delta));
                record(delta, heldBack);
            }
        }
        // Cleared only after the previous frame's flag was recorded, so noteHeldBack applies to
        // the frame now starting.
        heldBack = false;
        started = true;
        frameStart = nowNanos;
    }

    public boolean isDue(int slot) {
        // A slot counts as due up to half a frame before its due time, so it is not pushed a whole
        // frame late.
        return frameStart >= nextDue[slot] - frameNanos / 2;
    }

    public int level() {
        return level;
    }

    public void markDrawn(int slot, boolean throttled) {
        // Example: level 0 unthrottled gives 33,333,333 ns; level 2 gives 100,000,000 ns.
        long interval = NANOS / nonHeroFps(throttled);
        long next = nextDue[slot] + interval;
        // Stepping from the old due time keeps a steady rhythm; if that is already at or behind
        // this frame, it restarts from frameStart instead of catching up.
        nextDue[slot] = next <= frameStart ? frameStart + interval : next;
    }

    /** Non-hero fps by level: 30 (20 when throttled) at level 0, 15 at level 1, 10 above. */
    public int nonHeroFps(boolean throttled) {
        return switch (level) {
            case 0 -> throttled ? 20 : 30;
            case 1 -> 15;
            default -> 10;
        };
    }

    public void noteHeldBack() {
        heldBack = true;
    }

    public void reset(int slot) {
        nextDue[slot] = 0;
    }
}

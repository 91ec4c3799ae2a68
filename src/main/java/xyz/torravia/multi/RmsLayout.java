package xyz.torravia.multi;

import java.nio.file.Path;

/**
 * Per slot RMS reservation.
 */
public final class RmsLayout {
    private RmsLayout() {
    }

    /**
     * The {@code rms} directory for a slot, or {@code null} when no more than one session runs.
     */
    public static Path slotRoot(int count, int slot, Path base, String override) {
        // Slot is checked before count, so a bad slot throws even with a single session.
        if (slot < 1) {
            throw new IllegalArgumentException("slot must be >= 1, got " + slot);
        }
        if (count <= 1) {
            return null;
        }
        // With base /data, override "x" and slot 2 this gives /data/x/slot-2/rms. A null or empty
        // override uses base directly.
        Path rmsBase = (override != null && !override.isEmpty()) ? base.resolve(override) : base;
        return rmsBase.resolve("slot-" + slot).resolve("rms");
    }
}

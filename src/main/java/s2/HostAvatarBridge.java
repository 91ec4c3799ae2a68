package s2;

import s2.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * Wraps the host avatar capture: validates the header and dimensions of the
 * returned array so a malformed result yields null.
 */
final class HostAvatarBridge implements AvatarPort {

    /** largest accepted width or height */
    private static final int MAX_DIMENSION = 192;
    /** [w, h, four ints passed through, then w*h pixels] */
    private static final int HEADER = 6;

    private final Runnable wakeGameLoop;

    public HostAvatarBridge(Runnable wakeGameLoop) {
        this.wakeGameLoop = wakeGameLoop;
    }

    @Override
    public AvatarCapture capture() {
        int[] raw = HostControlHooks.captureAvatar();
        // An array too short for the header is treated the same as no capture.
        if (raw == null || raw.length < HEADER) {
            return null;
        }
        int w = raw[0], h = raw[1];
        if (w < 1 || h < 1 || w > MAX_DIMENSION || h > MAX_DIMENSION
                || w > Integer.MAX_VALUE / h
                || raw.length != HEADER + w * h) {
            return null;
        }
        int[] px = new int[w * h];
        // Pixels are copied out, so the capture never shares the raw array.
        System.arraycopy(raw, HEADER, px, 0, px.length);
        return new AvatarCapture(raw[2], raw[3], raw[4], raw[5], w, h, px);
    }

    @Override
    public void post(Runnable task) {
        SafePoint.post(task);
        // wake the game loop so the posted task is picked up
        wakeGameLoop.run();
    }
}

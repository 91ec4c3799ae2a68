package s1;

import s1.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

// Host-side AvatarPort: captures the local character into an AvatarCapture
// and posts callbacks onto SafePoint, then wakes the game loop.
final class HostAvatarBridge implements AvatarPort {
    // Bounds the accepted image size.
    private static final int MAX_DIMENSION = 192;
    // Blob layout: [w, h, four ids, w*h pixels].
    private static final int HEADER = 6;

    private final Runnable wakeGameLoop;

    public HostAvatarBridge(Runnable wakeGameLoop) {
        this.wakeGameLoop = wakeGameLoop;
    }

    @Override
    public AvatarCapture capture() {
        int[] blob = HostControlHooks.captureAvatar();
        // A null or short blob yields no capture.
        if (blob == null || blob.length < HEADER) {
            return null;
        }
        int w = blob[0];
        int h = blob[1];
        // The division check keeps w*h from overflowing. The length must match exactly, so 2x3
        // needs 6+6 = 12 ints.
        if (w < 1 || h < 1 || w > MAX_DIMENSION || h > MAX_DIMENSION
                || w > Integer.MAX_VALUE / h || blob.length != HEADER + w * h) {
            return null;
        }
        int[] argb = new int[w * h];
        // Pixels go into a fresh array, so the capture does not share the blob.
        System.arraycopy(blob, HEADER, argb, 0, argb.length);
        return new AvatarCapture(blob[2], blob[3], blob[4], blob[5], w, h, argb);
    }

    @Override
    public void post(Runnable onMainThread) {
        SafePoint.post(onMainThread);
        // Woken after posting, so the callback is already queued when the loop runs.
        wakeGameLoop.run();
    }
}

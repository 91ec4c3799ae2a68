package s3;

import s3.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * {@link AvatarPort} backed by {@link HostControlHooks#captureAvatar()}; posted work goes to
 * {@link SafePoint} and the game loop is woken afterwards.
 */
final class HostAvatarBridge implements AvatarPort {

    /** Width, height and four capture fields precede the pixels. */
    private static final int HEADER = 6;

    /** Largest accepted width or height. */
    private static final int MAX_DIMENSION = 192;

    private final Runnable wakeGameLoop;

    public HostAvatarBridge(Runnable wakeGameLoop) {
        this.wakeGameLoop = wakeGameLoop;
    }

    @Override
    public AvatarCapture capture() {
        // Layout: [w, h, four capture fields, then w*h pixels in row order].
        int arr[] = HostControlHooks.captureAvatar();
        if (arr == null || arr.length < HEADER) return null;
        int w = arr[0], h = arr[1];
        if (w < 1 || h < 1 || w > MAX_DIMENSION || h > MAX_DIMENSION) return null;
        // The overflow check must come before w*h is used. The length must match exactly: for
        // example, 192x192 needs 6 + 36864 = 36870 ints.
        if (w > Integer.MAX_VALUE / h || arr.length != HEADER + w * h) return null;
        int[] pixels = new int[w * h];
        System.arraycopy(arr, HEADER, pixels, 0, pixels.length); // copy the pixels out past the header
        return new AvatarCapture(arr[2], arr[3], arr[4], arr[5], w, h, pixels);
    }

    @Override
    public void post(Runnable r) {
        SafePoint.post(r);
        // Wakes the loop after posting so the queued task is picked up.
        wakeGameLoop.run();
    }
}

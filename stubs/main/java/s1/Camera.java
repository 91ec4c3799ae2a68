// Stand-in for the game client's Camera helpers over GameScr's view (gW23, gH2, gW, gH).
package s1;

public final class Camera {
    private Camera() {
    }

    // The stand-in does not interpolate between frames: the current position wins.
    public static int camLerp(int prev, int cur) {
        return cur;
    }

    public static boolean isEntityInView(int x, int y, int margin) {
        return x >= GameScr.gW23 - margin && x <= GameScr.gW23 + GameScr.gW + margin
                && y >= GameScr.gH2 - margin && y <= GameScr.gH2 + GameScr.gH + margin;
    }
}

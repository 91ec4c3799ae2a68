// Stand-in for the game client's camera (not rebuilt): it moves in whole ticks, with the view at
// (GameScr.gW23, GameScr.gH2) sized GameScr.gW by GameScr.gH.
package s2;

public final class Camera {

    private Camera() {
    }

    public static int camLerp(int prev, int current) {
        return current;
    }

    public static boolean isEntityInView(int x, int y, int margin) {
        return x >= GameScr.gW23 - margin && x <= GameScr.gW23 + GameScr.gW + margin
                && y >= GameScr.gH2 - margin && y <= GameScr.gH2 + GameScr.gH + margin;
    }
}

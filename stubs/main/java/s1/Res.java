// Stand-in for the game client's Res: the math helper WorldPaint calls.
package s1;

public final class Res {
    private Res() {
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }
}

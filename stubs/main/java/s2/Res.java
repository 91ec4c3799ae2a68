// Stand-in for the game client's math helpers (not rebuilt).
package s2;

public final class Res {

    private Res() {
    }

    public static int abs(int v) {
        return Math.abs(v);
    }
}

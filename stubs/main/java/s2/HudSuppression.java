// Stand-in for the game client's HUD hiding switches (not rebuilt): an element is skipped while
// its id is switched off.
package s2;

public final class HudSuppression {

    public static final boolean[] off = new boolean[32];

    private HudSuppression() {
    }

    public static boolean skip(int id, mGraphics g, int x, int y, int w, int h) {
        return off[id];
    }
}

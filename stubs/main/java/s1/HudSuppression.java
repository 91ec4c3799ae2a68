// Stand-in for the game client's HudSuppression: HUD elements switched off by id.
package s1;

public final class HudSuppression {
    public static final boolean[] off = new boolean[32];

    private HudSuppression() {
    }

    public static boolean skip(int id, mGraphics g, int x, int y, int w, int h) {
        return off[id];
    }
}

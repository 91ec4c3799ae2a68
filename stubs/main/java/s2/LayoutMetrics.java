// Stand-in for the game client's HUD layout (not rebuilt): places the touch HUD's bars at the top
// left, under the name box.
package s2;

public final class LayoutMetrics {

    private LayoutMetrics() {
    }

    public static void layoutTouchHud(GameScr p) {
        GameScr.hpBarX = 48;
        GameScr.hpBarY = 34;
        GameScr.expBarWidth = GameCanvas.width;
    }
}

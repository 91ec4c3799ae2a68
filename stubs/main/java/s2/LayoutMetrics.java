package s2;

// Stand-in for the game client's HUD layout (not rebuilt): places the touch HUD's bars at the top
// left.
public final class LayoutMetrics {

    private LayoutMetrics() {
    }

    public static void layoutTouchHud(GameScr p) {
        GameScr.hpBarX = 40;
        GameScr.hpBarY = 14;
        GameScr.expBarWidth = GameCanvas.width;
    }
}

// Stand-in for the game client's LayoutMetrics: places the touch HUD bars at the top left.
package s1;

public final class LayoutMetrics {
    private LayoutMetrics() {
    }

    public static void layoutTouchHud(GameScr scr) {
        GameScr.hudBarX = 56;
        GameScr.hudBarY = 14;
        GameScr.hpBarW = 90;
        GameScr.mpBarW = 90;
        GameScr.expBarW = GameCanvas.w;
    }
}

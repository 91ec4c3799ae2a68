// Stand-in for the game client's Paint: plain frames.
package s1;

public final class Paint {
    public static final int COLORDARK = 0x2B1D0E;

    private Paint() {
    }

    public static void paintFrame(int x, int y, int w, int h, mGraphics g) {
        g.setColor(0x4E342E);
        g.fillRect(x, y, w, h);
        g.setColor(0xD7B56D);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // The outline around the touch HUD's bars at the top left.
    public static void paintTouchFrame(mGraphics g) {
        g.setColor(0xD7B56D);
        g.drawRect(GameScr.hudBarX - 2, GameScr.hudBarY - 2, GameScr.hpBarW + 3, 27);
    }
}

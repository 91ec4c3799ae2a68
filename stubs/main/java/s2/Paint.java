// Stand-in for the game client's frame painter (not rebuilt): plain boxes.
package s2;

public final class Paint {

    public static final int COLORDARK = 0x2A1E10;

    private Paint() {
    }

    public static void paintFrame(int x, int y, int w, int h, mGraphics g) {
        g.setColor(0x4A3520);
        g.fillRect(x, y, w, h);
        g.setColor(0xE0B050);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The touch bar along the bottom, in place of the keyboard HUD bar. */
    public static void paintTouchBar(mGraphics g) {
        g.setColor(COLORDARK);
        g.fillRect(0, GameCanvas.height - 28, GameCanvas.width, 28);
    }
}

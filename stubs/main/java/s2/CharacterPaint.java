// Stand-in for the game client's character name painter (not rebuilt): plain names above the
// figure.
package s2;

public final class CharacterPaint {

    private CharacterPaint() {
    }

    public static void drawNameOverhead(Char c, mGraphics g) {
        mFont.tahoma_7_yellow.drawStringBorder(g, c.cName, c.cx, c.cy - Char.FIGURE_H - 14, 2, mFont.tahoma_7_grey);
    }

    public static void drawNameShort(Char c, mGraphics g) {
        mFont.tahoma_7_white.drawStringBorder(g, c.cName, c.cx, c.cy - Char.FIGURE_H - 14, 2, mFont.tahoma_7_grey);
    }
}

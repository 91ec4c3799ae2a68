// Stand-in for the game client's CharacterPaint: names over characters.
package s1;

public final class CharacterPaint {
    private CharacterPaint() {
    }

    public static void drawNameOverhead(Char c, mGraphics g) {
        mFont.tahoma_7_yellow.drawStringBorder(g, c.cName, c.cx, c.cy - c.ch - 16, mFont.CENTER, mFont.tahoma_7_grey);
    }

    public static void drawNameShort(Char c, mGraphics g) {
        mFont.tahoma_7_white.drawString(g, c.cName, c.cx, c.cy - c.ch - 14, mFont.CENTER);
    }
}

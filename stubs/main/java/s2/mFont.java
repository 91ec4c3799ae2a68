// Stand-in for the game client's bitmap fonts (not rebuilt): each is a text colour; all draw with
// the libGDX font of mGraphics.
package s2;

import com.badlogic.gdx.graphics.Color;

public class mFont {

    public static final mFont tahoma_7_white = new mFont(0xFFFFFF);
    public static final mFont tahoma_7_yellow = new mFont(0xFFD24A);
    public static final mFont tahoma_7_grey = new mFont(0x8A8A8A);
    public static final mFont tahoma_7_red = new mFont(0xE04040);
    public static final mFont tahoma_7_blue1 = new mFont(0x6CB4FF);
    public static final mFont tahoma_7b_white = new mFont(0xFFFFFF);
    public static final mFont tahoma_7b_yellow = new mFont(0xFFD24A);
    public static final mFont tahoma_7b_blue = new mFont(0x1E4FA0);
    public static final mFont tahoma_8b = new mFont(0xFFFFFF);
    public static final mFont number_white = new mFont(0xFFFFFF);
    public static final mFont number_yellow = new mFont(0xFFE066);
    public static final mFont number_green = new mFont(0x5CD65C);
    public static final mFont number_red = new mFont(0xFF4D4D);
    public static final mFont number_orange = new mFont(0xFF9933);

    private final Color color = new Color();

    private mFont(int rgb) {
        Color.rgb888ToColor(color, rgb);
        color.a = 1f;
    }

    /** align 0 left, 1 right, 2 centre. */
    public void drawString(mGraphics g, String s, int x, int y, int align) {
        g.text(s, x, y, align, color);
    }

    /** The text over a one-pixel offset copy in the border font. */
    public void drawStringBorder(mGraphics g, String s, int x, int y, int align, mFont border) {
        g.text(s, x + 1, y + 1, align, border.color);
        g.text(s, x, y, align, color);
    }
}

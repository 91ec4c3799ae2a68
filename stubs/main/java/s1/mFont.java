// Stand-in for the game client's mFont: each face is a colour of one libGDX BitmapFont (the
// default font, flipped for the y-down canvas), made on first use on the GL thread.
package s1;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class mFont {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;

    public static final mFont tahoma_7_white = new mFont(0xFFFFFF);
    public static final mFont tahoma_7_yellow = new mFont(0xFFFF00);
    public static final mFont tahoma_7_grey = new mFont(0x808080);
    public static final mFont tahoma_7_red = new mFont(0xFF4040);
    public static final mFont tahoma_7_blue1 = new mFont(0x80C0FF);
    public static final mFont tahoma_7b_white = new mFont(0xFFFFFF);
    public static final mFont tahoma_7b_yellow = new mFont(0xFFD800);
    public static final mFont tahoma_7b_blue = new mFont(0x2040C0);
    public static final mFont tahoma_8b = new mFont(0xFFFFFF);
    public static final mFont number_white = new mFont(0xFFFFFF);
    public static final mFont number_yellow = new mFont(0xFFFF00);
    public static final mFont number_red = new mFont(0xFF2020);
    public static final mFont number_green = new mFont(0x40FF40);
    public static final mFont number_orange = new mFont(0xFF9020);

    private static BitmapFont font;
    private static final GlyphLayout layout = new GlyphLayout();

    private final Color color = new Color();

    private mFont(int rgb) {
        Color.rgb888ToColor(color, rgb);
        color.a = 1f;
    }

    private static BitmapFont font() {
        if (font == null) {
            font = new BitmapFont(true);
        }
        return font;
    }

    static void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
    }

    public int getWidth(String s) {
        layout.setText(font(), s);
        return (int) Math.ceil(layout.width);
    }

    public int getHeight() {
        return (int) Math.ceil(font().getLineHeight());
    }

    public void drawString(mGraphics g, String s, int x, int y, int align) {
        int dx = align == CENTER ? getWidth(s) / 2 : align == RIGHT ? getWidth(s) : 0;
        BitmapFont f = font();
        f.setColor(color);
        f.draw(g.batch, s, x - dx + g.tx, y + g.ty);
    }

    public void drawStringBorder(mGraphics g, String s, int x, int y, int align, mFont border) {
        border.drawString(g, s, x - 1, y, align);
        border.drawString(g, s, x + 1, y, align);
        border.drawString(g, s, x, y - 1, align);
        border.drawString(g, s, x, y + 1, align);
        drawString(g, s, x, y, align);
    }
}

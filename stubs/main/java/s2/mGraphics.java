// Stand-in for the game client's graphics context (not rebuilt): draws plain boxes and text with
// libGDX (a SpriteBatch, a 1x1 white texture and the default BitmapFont), on a canvas whose y
// grows downwards. Clipping is done per box; text is kept when its anchor lies inside the clip.
package s2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

public class mGraphics {

    private final SpriteBatch batch = new SpriteBatch();
    private final Texture white;
    private final BitmapFont font = new BitmapFont(true);
    private final GlyphLayout layout = new GlyphLayout();
    private final Color color = new Color(Color.WHITE);
    private final Color boxColor = new Color();
    private int tx, ty, clipX, clipY, clipW, clipH;

    mGraphics() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();
        font.getData().setScale(0.75f);
    }

    /** Starts a frame of w by h canvas pixels. */
    void begin(int w, int h) {
        batch.getProjectionMatrix().setToOrtho(0, w, h, 0, 0, 1);
        batch.begin();
        tx = ty = clipX = clipY = 0;
        clipW = w;
        clipH = h;
    }

    void end() {
        batch.end();
    }

    void dispose() {
        batch.dispose();
        white.dispose();
        font.dispose();
    }

    public void setColor(int rgb) {
        Color.rgb888ToColor(color, rgb);
        color.a = 1f;
    }

    public void fillRect(int x, int y, int w, int h) {
        box(x, y, w, h, color);
    }

    public void drawRect(int x, int y, int w, int h) {
        box(x, y, w + 1, 1, color);
        box(x, y + h, w + 1, 1, color);
        box(x, y, 1, h + 1, color);
        box(x + w, y, 1, h + 1, color);
    }

    /** Fills the whole ellipse in the box, row by row. */
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        for (int row = 0; row < h; row++) {
            double dy = (row + 0.5) * 2 / h - 1;
            int half = (int) Math.round(w / 2.0 * Math.sqrt(1 - dy * dy));
            box(x + w / 2 - half, y + row, half * 2, 1, color);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (img != null) {
            fillBox(x, y, img.w, img.h, anchor, img.rgb);
        }
    }

    /** Transforms 4 to 7 turn the region a quarter, swapping its width and height. */
    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img != null) {
            fillBox(x, y, transform >= 4 ? h : w, transform >= 4 ? w : h, anchor, img.rgb);
        }
    }

    public void translate(int x, int y) {
        tx += x;
        ty += y;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    public void setClip(int x, int y, int w, int h) {
        clipX = x + tx;
        clipY = y + ty;
        clipW = w;
        clipH = h;
    }

    public static int getImageWidth(Image img) {
        return img.w;
    }

    public static int getImageHeight(Image img) {
        return img.h;
    }

    /** A box in rgb placed by anchor (1 centre, 8 right, 2 middle, 32 bottom); keeps the colour. */
    void fillBox(int x, int y, int w, int h, int anchor, int rgb) {
        x -= (anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0;
        y -= (anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0;
        Color.rgb888ToColor(boxColor, rgb);
        boxColor.a = 1f;
        box(x, y, w, h, boxColor);
    }

    /** Text with its top at y; align 0 left, 1 right, 2 centre. */
    void text(String s, int x, int y, int align, Color c) {
        x += tx;
        y += ty;
        if (s == null || y < clipY || y >= clipY + clipH) {
            return;
        }
        layout.setText(font, s, c, 0f, Align.left, false);
        float left = align == 1 ? x - layout.width : align == 2 ? x - layout.width / 2 : x;
        font.draw(batch, layout, left, y);
    }

    private void box(int x, int y, int w, int h, Color c) {
        int x0 = Math.max(x + tx, clipX), y0 = Math.max(y + ty, clipY);
        int x1 = Math.min(x + tx + w, clipX + clipW), y1 = Math.min(y + ty + h, clipY + clipH);
        if (x1 > x0 && y1 > y0) {
            batch.setColor(c);
            batch.draw(white, x0, y0, x1 - x0, y1 - y0);
        }
    }
}

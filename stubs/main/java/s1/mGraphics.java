// Stand-in for the game client's mGraphics: plain shapes drawn with a libGDX SpriteBatch and a
// 1x1 white texture on a y-down canvas; images are solid blocks (see Image).
package s1;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class mGraphics {
    final SpriteBatch batch = new SpriteBatch();
    private final Texture white;
    private final OrthographicCamera camera = new OrthographicCamera();
    private final Color color = new Color(Color.WHITE);
    private final Color imageColor = new Color();
    int tx;
    int ty;
    private int canvasW;
    private int canvasH;

    public mGraphics() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();
    }

    void begin(int w, int h) {
        canvasW = w;
        canvasH = h;
        tx = 0;
        ty = 0;
        camera.setToOrtho(true, w, h);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        setClip(0, 0, w, h);
    }

    void end() {
        batch.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    void dispose() {
        batch.dispose();
        white.dispose();
    }

    public void setColor(int rgb) {
        Color.rgb888ToColor(color, rgb);
        color.a = 1f;
    }

    public void fillRect(int x, int y, int w, int h) {
        fill(color, x, y, w, h);
    }

    private void fill(Color c, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        batch.setColor(c);
        batch.draw(white, x + tx, y + ty, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    // Only whole ellipses are drawn: the arc is always full in the callers.
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        for (int row = 0; row < h; row++) {
            double dy = (row + 0.5) * 2 / h - 1;
            int half = (int) Math.round(Math.sqrt(1 - dy * dy) * w / 2);
            fillRect(x + w / 2 - half, y + row, half * 2, 1);
        }
    }

    public void setClip(int x, int y, int w, int h) {
        batch.flush();
        float sx = (float) Gdx.graphics.getBackBufferWidth() / canvasW;
        float sy = (float) Gdx.graphics.getBackBufferHeight() / canvasH;
        int ax = x + tx;
        int ay = y + ty;
        Gdx.gl.glScissor(Math.round(ax * sx), Math.round((canvasH - ay - h) * sy),
                Math.max(0, Math.round(w * sx)), Math.max(0, Math.round(h * sy)));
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

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.w, img.h, 0, x, y, anchor);
    }

    // Transforms are ignored: a solid block looks the same mirrored.
    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        Color.rgb888ToColor(imageColor, img.color);
        imageColor.a = 1f;
        fill(imageColor, anchorX(x, w, anchor), anchorY(y, h, anchor), w, h);
    }

    public static int getImageWidth(Image img) {
        return img.w;
    }

    public static int getImageHeight(Image img) {
        return img.h;
    }

    // Anchors as in J2ME: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32.
    static int anchorX(int x, int w, int anchor) {
        return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
    }

    static int anchorY(int y, int h, int anchor) {
        return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
    }
}

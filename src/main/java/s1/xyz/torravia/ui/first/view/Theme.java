package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;
import java.util.Map;

import s1.xyz.torravia.ui.UiFonts;

/**
 * Shapes, icons and fonts of the first-run screens. Each shape is made once as a white mask and
 * tinted per use. Needs a GL context.
 */
public final class Theme {

    private final Texture white;
    private final Map<String, Texture> masks = new HashMap<>();
    private final Map<String, TextureRegion> icons = new HashMap<>();
    private final Map<String, BitmapFont> fonts = new HashMap<>();

    public Theme() {
        // A 1 by 1 white texel that solid() stretches and tints; the pixmap is freed once
        // uploaded.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();
    }

    /** A rounded face in color. */
    public Drawable fill(Color color, float radius) {
        return rounded(color, radius, 0);
    }

    /** A rounded outline, width thick, in color. */
    public Drawable ring(Color color, float radius, float width) {
        // An outline is at least one pixel thick, so a width of 0.3 still draws a 1-pixel ring;
        // fill() passes 0 for a solid face.
        return rounded(color, radius, Math.max(1, Math.round(width)));
    }

    /** A plain rectangle in color, at least w by h. */
    public Drawable solid(Color color, float w, float h) {
        // Every call wraps the one shared white texture; only tint and minimum size differ.
        Drawable drawable = new TextureRegionDrawable(new TextureRegion(white)).tint(color);
        drawable.setMinWidth(w);
        drawable.setMinHeight(h);
        return drawable;
    }

    /** The icon as a white shape of size pixels, to draw under a batch tint. */
    public TextureRegion icon(Icon icon, float size) {
        // Icons are at least 4 px and cached per icon and rounded size, so 15.6 and 16.2 share one
        // texture.
        int n = Math.max(4, Math.round(size));
        return icons.computeIfAbsent(icon + "/" + n, key -> {
            // A plain placeholder: one solid dot.
            Pixmap pixmap = new Pixmap(n, n, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            // Radius n/2 - 1 keeps the dot inside the pixmap: for n = 16, centre 8 and radius 7.
            pixmap.fillCircle(n / 2, n / 2, n / 2 - 1);
            TextureRegion region = new TextureRegion(new Texture(pixmap));
            pixmap.dispose();
            return region;
        });
    }

    public BitmapFont font(UiFonts.Face face, float size) {
        // Keyed by the exact float size, so 14f and 14.0001f make two fonts.
        return fonts.computeIfAbsent(face + "/" + size, key -> UiFonts.font(face, size));
    }

    /** A nine-patch of a rounded rectangle; a thickness above 0 leaves only the outline. */
    private Drawable rounded(Color color, float radius, int thickness) {
        // The radius is at least 1, so the mask and the nine-patch borders are never empty.
        int r = Math.max(1, Math.round(radius));
        // Thickness is capped at the radius, so the inner cut-out's radius r - t never goes below
        // zero.
        int t = Math.min(thickness, r);
        // Masks are shared across colours: only radius and thickness pick one, and the colour goes
        // on the patch.
        Texture mask = masks.computeIfAbsent(r + "/" + t, key -> {
            // Side 2r + 1 gives r-pixel corners around one middle row and column; r = 8 makes a 17
            // by 17 mask.
            Pixmap pixmap = new Pixmap(r * 2 + 1, r * 2 + 1, Pixmap.Format.RGBA8888);
            // With blending off, the transparent inner fill replaces the white pixels instead of
            // being blended over them.
            pixmap.setBlending(Pixmap.Blending.None);
            pixmap.setColor(Color.WHITE);
            roundRect(pixmap, 0, r);
            if (t > 0) {
                pixmap.setColor(0f, 0f, 0f, 0f);
                // The cut-out is inset by t on every side, leaving a ring t pixels wide.
                roundRect(pixmap, t, r - t);
            }
            Texture texture = new Texture(pixmap);
            pixmap.dispose();
            return texture;
        });
        // All four borders are r, so the corners keep their shape and only the middle pixel
        // stretches.
        NinePatch patch = new NinePatch(mask, r, r, r, r);
        patch.setColor(color);
        return new NinePatchDrawable(patch);
    }

    /** Fills a square rounded rectangle inset from the pixmap's edges, with corner radius r. */
    private static void roundRect(Pixmap pixmap, int inset, int r) {
        // For side 17, inset 0 and r 8: size is 17, far is 8, and the two rectangles are 1 by 17
        // and 17 by 1.
        int size = pixmap.getWidth() - inset * 2;
        int far = inset + size - 1 - r;
        pixmap.fillRectangle(inset + r, inset, size - r * 2, size);
        pixmap.fillRectangle(inset, inset + r, size, size - r * 2);
        pixmap.fillCircle(inset + r, inset + r, r);
        pixmap.fillCircle(far, inset + r, r);
        pixmap.fillCircle(inset + r, far, r);
        pixmap.fillCircle(far, far, r);
    }
}

package s1.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import s1.xyz.torravia.ui.UiFonts;

/**
 * Drawables, icons and fonts of the first-run screens, made on first use and kept until dispose.
 * Shapes are white textures tinted by the drawable or the batch colour.
 */
public final class Theme implements Disposable {
    private final List<Disposable> owned = new ArrayList<>();
    private final HashMap<String, Object> cache = new HashMap<>();
    private final EnumMap<UiFonts.Face, FreeTypeFontGenerator> generators = new EnumMap<>(UiFonts.Face.class);
    private Texture white;

    /** A rounded rectangle filled with color. */
    public Drawable fill(Color color, float radius) {
        return (Drawable) cache.computeIfAbsent("fill" + color + radius,
                k -> new NinePatchDrawable(rounded(radius, 0f)).tint(color));
    }

    /** The outline of a rounded rectangle, thickness px wide. */
    public Drawable ring(Color color, float radius, float thickness) {
        return (Drawable) cache.computeIfAbsent("ring" + color + radius + "/" + thickness,
                k -> new NinePatchDrawable(rounded(radius, thickness)).tint(color));
    }

    /** A plain block whose minimum size is width x height (a cursor, a selection). */
    public Drawable solid(Color color, float width, float height) {
        return (Drawable) cache.computeIfAbsent("solid" + color + width + "x" + height, k -> {
            Drawable d = new TextureRegionDrawable(new TextureRegion(white())).tint(color);
            d.setMinWidth(width);
            d.setMinHeight(height);
            return d;
        });
    }

    public TextureRegion icon(Icon icon, float size) {
        return (TextureRegion) cache.computeIfAbsent("icon" + icon + size, k -> new TextureRegion(iconTexture(icon, size)));
    }

    public BitmapFont font(UiFonts.Face face, float size) {
        return (BitmapFont) cache.computeIfAbsent("font" + face + size, k -> {
            FreeTypeFontGenerator generator = generators.computeIfAbsent(face, f -> own(UiFonts.generator(f)));
            return own(UiFonts.generate(generator, size));
        });
    }

    private <T extends Disposable> T own(T d) {
        owned.add(d);
        return d;
    }

    private Texture white() {
        if (white == null) {
            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(Color.WHITE);
            p.fill();
            white = own(new Texture(p));
            p.dispose();
        }
        return white;
    }

    /** A white rounded rectangle (a ring when thickness > 0) as a nine-patch split at the corners. */
    private NinePatch rounded(float radius, float thickness) {
        int r = Math.max(1, Math.round(radius));
        int size = r * 2 + 2;
        Pixmap p = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        p.setBlending(Pixmap.Blending.None);
        p.setColor(Color.WHITE);
        fillRounded(p, 0, size, r);
        int t = Math.round(thickness);
        if (t > 0) {
            p.setColor(0f, 0f, 0f, 0f);
            fillRounded(p, t, size - t * 2, Math.max(0, r - t));
        }
        Texture texture = own(new Texture(p));
        p.dispose();
        return new NinePatch(texture, r, r, r, r);
    }

    private static void fillRounded(Pixmap p, int at, int size, int r) {
        if (size <= 0) {
            return;
        }
        p.fillRectangle(at + r, at, size - r * 2, size);
        p.fillRectangle(at, at + r, size, size - r * 2);
        if (r > 0) {
            p.fillCircle(at + r, at + r, r);
            p.fillCircle(at + size - 1 - r, at + r, r);
            p.fillCircle(at + r, at + size - 1 - r, r);
            p.fillCircle(at + size - 1 - r, at + size - 1 - r, r);
        }
    }

    private Texture iconTexture(Icon icon, float size) {
        int s = Math.max(4, Math.round(size));
        Pixmap p = new Pixmap(s, s, Pixmap.Format.RGBA8888);
        p.setColor(Color.WHITE);
        int t = Math.max(1, s / 8);
        switch (icon) {
            case CHECK:
                // A tick: a short stroke down to the bottom third, then a long one up to the right.
                stroke(p, s * 0.15f, s * 0.55f, s * 0.4f, s * 0.8f, t);
                stroke(p, s * 0.4f, s * 0.8f, s * 0.85f, s * 0.2f, t);
                break;
        }
        Texture texture = own(new Texture(p));
        p.dispose();
        return texture;
    }

    private static void stroke(Pixmap p, float x0, float y0, float x1, float y1, int t) {
        int steps = Math.max(1, Math.round(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0))));
        for (int i = 0; i <= steps; i++) {
            float f = (float) i / steps;
            p.fillCircle(Math.round(x0 + (x1 - x0) * f), Math.round(y0 + (y1 - y0) * f), t);
        }
    }

    @Override
    public void dispose() {
        for (int i = owned.size() - 1; i >= 0; i--) {
            owned.get(i).dispose();
        }
        owned.clear();
        cache.clear();
        generators.clear();
        white = null;
    }
}

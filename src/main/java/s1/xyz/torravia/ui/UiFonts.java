package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.EnumMap;

/** The font faces of the first-run screens, rasterised with FreeType at the sizes asked for. */
public final class UiFonts {

    /** A face and the classpath file it is read from. */
    public enum Face {
        BE_VIETNAM_REGULAR("fonts/BeVietnamPro-Regular.ttf");

        private final String path;

        Face(String path) {
            this.path = path;
        }
    }

    /** One generator per face, kept open so incremental fonts can add glyphs later. */
    private static final EnumMap<Face, FreeTypeFontGenerator> GENERATORS = new EnumMap<>(Face.class);

    private UiFonts() {
    }

    /** A font of face at px pixels; glyphs (Vietnamese letters included) are added as drawn. */
    public static BitmapFont font(Face face, float px) {
        // Generators are made lazily, one per face, and not disposed here, because incremental
        // fonts read glyphs from them after generateFont returns.
        FreeTypeFontGenerator generator = GENERATORS.computeIfAbsent(face,
                f -> new FreeTypeFontGenerator(Gdx.files.classpath(f.path)));
        FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // FreeType takes whole pixel sizes, so 13.6 px becomes 14.
        p.size = Math.round(px);
        // Glyphs are rasterised when first drawn, so no character set has to be listed up front.
        p.incremental = true;
        return generator.generateFont(p);
    }
}

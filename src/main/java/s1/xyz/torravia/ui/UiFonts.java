package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * The first-run faces, rasterised with FreeType from the font files on the classpath.
 */
public final class UiFonts {
    public enum Face {
        BE_VIETNAM_REGULAR("fonts/BeVietnamPro-Regular.ttf");

        final String path;

        Face(String path) {
            this.path = path;
        }
    }

    private UiFonts() {
    }

    /**
     * A font of the face at size px. Glyphs are rasterised as text first uses them, so the
     * generator stays open for the font's life; the caller disposes both.
     */
    public static BitmapFont generate(FreeTypeFontGenerator generator, float size) {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = Math.round(size);
        parameter.incremental = true;
        return generator.generateFont(parameter);
    }

    public static FreeTypeFontGenerator generator(Face face) {
        return new FreeTypeFontGenerator(Gdx.files.classpath(face.path));
    }
}

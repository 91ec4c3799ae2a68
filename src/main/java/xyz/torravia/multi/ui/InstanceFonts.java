package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * DejaVu Sans regular and bold from classpath assets at {@code hud/instance/}, rasterised with
 * FreeType at size x rasterScale and drawn at 1/rasterScale, so text stays sharp in the small
 * world viewport. Fonts are made on first use and cached per weight and size.
 */
final class InstanceFonts {

    public enum Weight { REGULAR, BOLD }

    private static final String ROOT = "hud/instance/";
    /** Printable ASCII, the Vietnamese letters, and the separator and ellipsis the texts use. */
    private static final String CHARACTERS = ascii() + VietnameseText.LETTERS + "\u00B7\u2026";

    private final float rasterScale;
    private final Map<Weight, FreeTypeFontGenerator> generators = new EnumMap<>(Weight.class);
    private final Map<Weight, Map<Integer, BitmapFont>> fonts = new EnumMap<>(Weight.class);

    public InstanceFonts(float rasterScale) {
        this.rasterScale = rasterScale;
    }

    public BitmapFont font(Weight weight, int size) {
        // Keyed by the requested size, not the raster size, so two sizes that round to the same
        // raster size still get separate fonts.
        Map<Integer, BitmapFont> sizes = fonts.computeIfAbsent(weight, w -> new HashMap<>());
        BitmapFont font = sizes.get(size);
        if (font == null) {
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Size 12 at rasterScale 2 rasterises at 24 pixels, and the 1/2 scale below draws it
            // back at 12 units.
            parameter.size = Math.round(size * rasterScale);
            parameter.characters = CHARACTERS;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            // Generating builds a texture, so this must run on the libGDX rendering thread.
            font = generator(weight).generateFont(parameter);
            font.getData().setScale(1f / rasterScale);
            // Scaled glyphs land between whole world units, so positions are not rounded.
            font.setUseIntegerPositions(false);
            sizes.put(size, font);
        }
        return font;
    }

    private FreeTypeFontGenerator generator(Weight weight) {
        FreeTypeFontGenerator generator = generators.get(weight);
        if (generator == null) {
            String file = weight == Weight.BOLD ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf";
            // Generators stay open for later sizes and are freed only in dispose.
            generator = new FreeTypeFontGenerator(Gdx.files.classpath(ROOT + file));
            generators.put(weight, generator);
        }
        return generator;
    }

    public void dispose() {
        // Fonts are freed before their generators. Afterwards both caches are empty, so a later
        // font call builds everything again.
        for (Map<Integer, BitmapFont> sizes : fonts.values()) {
            for (BitmapFont font : sizes.values()) {
                font.dispose();
            }
        }
        for (FreeTypeFontGenerator generator : generators.values()) {
            generator.dispose();
        }
        fonts.clear();
        generators.clear();
    }

    private static String ascii() {
        StringBuilder s = new StringBuilder();
        for (char c = 0x20; c <= 0x7E; c++) s.append(c);
        return s.toString();
    }
}

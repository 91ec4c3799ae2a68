/*
 * Caches laid-out text per font, so repeated strings are measured and drawn without being laid out
 * again. entry finds or builds an Entry in a per-font LinkedHashMap kept in access order. width
 * and height answer measurement from those entries, with fallbacks for null fonts or empty text.
 * Fonts are keyed by identity, so two distinct font objects never share entries.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Retained {@link BitmapFontCache} wrappers, kept per font in a least-recently-used
 * map keyed by text.
 */
public final class FleetTextCache {
  /**
   * Per-font limit: inserting the 2049th string for one font evicts the least recently used one.
   */
  static final int MAX_ENTRIES_PER_FONT = 2048;

  public static final class Entry {
    public final BitmapFontCache cache;
    public final float width;
    public final float height;
    /**
     * The packed colour last applied, so draw calls setColors only when the colour actually
     * changes.
     */
    private float lastColorBits;

    public Entry(BitmapFont font, String text) {
      // The integer flag snaps glyph positions to whole pixels.
      cache = new BitmapFontCache(font, true);
      Color white = FleetTokens.WHITE;
      cache.setColor(white);
      // Text is laid out at the origin, so width and height are its extent; the position is
      // applied at draw time.
      GlyphLayout layout = cache.setText(text, 0f, 0f);
      width = layout.width;
      height = layout.height;
      lastColorBits = white.toFloatBits();
    }

    public void draw(final Batch batch, final float x, final float y, final Color color, final float alpha) {
      // The alpha multiplies the colour's own alpha: 0.5 times 0.5 gives 0.25.
      float bits = Color.toFloatBits(color.r, color.g, color.b, color.a * alpha);
      if (bits != lastColorBits) {
        cache.setColors(bits);
        lastColorBits = bits;
      }
      // Positions are rounded to whole pixels, so fractional layout does not blur the glyphs.
      cache.setPosition(Math.round(x), Math.round(y));
      cache.draw(batch);
    }
  }

  private final IdentityHashMap<BitmapFont, Map<String, Entry>> byFont = new IdentityHashMap<>();

  public Entry entry(final BitmapFont font, String text) {
    // Null shares the entry of the empty string.
    if (text == null) text = "";
    Map<String, Entry> fontEntries = byFont.get(font);
    if (fontEntries == null) {
      // With access order on, each get moves a key to the end, and the eldest entry is dropped
      // after a put pushes the size past the cap.
      fontEntries = new LinkedHashMap<String, Entry>(256, .75f, true) {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Entry> eldest) {
          return size() > MAX_ENTRIES_PER_FONT;
        }
      };
      byFont.put(font, fontEntries);
    }
    Entry entry = fontEntries.get(text);
    if (entry == null) {
      entry = new Entry(font, text);
      fontEntries.put(text, entry);
    }
    return entry;
  }

  public float height(final BitmapFont font, final String text) {
    // Without a font, 12 is returned and no entry is made.
    if (font == null) return 12f;
    // Empty text takes the font's cap height, so blank lines still take up vertical space.
    if (text == null || text.isEmpty()) return font.getCapHeight();
    return entry(font, text).height;
  }

  /** Returns the laid-out width of the text, or an estimate when no font is given. */
  public float width(final BitmapFont font, final String text) {
    if (text == null || text.isEmpty()) return 0f;
    // Without a font, the width is estimated at 6.5 px per character: "abcd" gives 26.
    if (font == null) return text.length() * 6.5f;
    return entry(font, text).width;
  }
}

package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/** One line of text in one font, measured once per change of text. */
public final class TextRun {

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private String text;

    public TextRun(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    public void setText(String text) {
        // Null is stored as an empty string, so measuring and drawing never see null.
        this.text = text == null ? "" : text;
        // Measured once here; width() and height() read this layout until the next setText.
        layout.setText(font, this.text);
    }

    public float width() {
        return layout.width;
    }

    /** Height from the baseline to the top of the capitals. */
    public float height() {
        return layout.height;
    }

    /** Draws the text with its top at y, as BitmapFont does. */
    public void draw(Batch batch, float x, float y, Color color) {
        // Laid out again with the colour on each draw, because GlyphLayout stores colour in its
        // runs. Target width 0 with wrap off means no wrapping.
        layout.setText(font, text, color, 0f, Align.left, false);
        font.draw(batch, layout, x, y);
    }
}

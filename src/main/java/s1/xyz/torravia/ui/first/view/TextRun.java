package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/**
 * One line of text in one font, measured once per change. draw takes the top of the text as y.
 */
public final class TextRun {
    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private String text;

    public TextRun(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        layout.setText(font, text);
    }

    public float width() {
        return layout.width;
    }

    public float height() {
        return layout.height;
    }

    public void draw(Batch batch, float x, float y, Color color) {
        layout.setText(font, text, color, 0f, Align.left, false);
        font.draw(batch, layout, x, y);
    }
}

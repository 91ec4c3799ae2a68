/*
 * Draws a single unwrapped line that is truncated with a trailing ellipsis beyond maxWidth; null
 * or empty text, or a non-positive width, draws nothing.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/** 文本裁剪：超出宽度截断并加省略号。 */
final class EllipsisText {
    private EllipsisText() { }

    public static void draw(BitmapFont bitmapFont, Batch batch, String text, float x, float y,
        float maxWidth, int align) {
        if (text == null || text.isEmpty() || maxWidth <= 0f) return;
        bitmapFont.draw(batch, text, x, y, 0, text.length(), maxWidth, align, false, "…");
    }
}

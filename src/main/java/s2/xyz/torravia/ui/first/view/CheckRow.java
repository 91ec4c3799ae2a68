/*
 * Draws a checkbox with a label and flips its checked state on a left click or on activate(),
 * running the onChange callback after each flip; setChecked changes the state without calling it.
 * The focus owner calls setFocused to turn the keyboard ring on or off. Each frame, draw reads
 * checked and ring to choose the box face and whether to outline the row.
 */
package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** A focusable checkbox row. A click toggles it, as does activating it from the keyboard. */
public final class CheckRow extends Widget implements FocusItem {

    /**
     * BOX is the side of the square box in pixels, and GAP is the space between the box and the
     * label.
     */
    private static final float BOX = 18f;
    private static final float GAP = 10f;

    private final Theme theme;
    private final TextRun run;
    private boolean checked;
    private boolean ring;

    private Runnable onChange;

    public CheckRow(Theme theme, String text, BitmapFont font, boolean checked, float width, float height) {
        this.theme = theme;
        this.checked = checked;
        this.run = new TextRun(font, text);
        setSize(width, height);
        addListener(new ClickListener(com.badlogic.gdx.Input.Buttons.LEFT) {
            @Override public void clicked(InputEvent event, float x, float y) { toggle(); }
        });
    }

    public void onChange(Runnable onChange) { this.onChange = onChange; }
    public boolean isChecked() { return checked; }
    /**
     * Unlike a click or activate, this does not call onChange.
     */
    public void setChecked(boolean v) { checked = v; }

    /**
     * Clicks and activate both come through here, so every user toggle notifies onChange exactly
     * once; with no callback set, only the state flips.
     */
    private void toggle() {
        checked = !checked;
        if (onChange != null) onChange.run();
    }

    @Override public void activate() { toggle(); }
    @Override public Actor actor() { return this; }
    @Override public void setFocused(boolean focused, boolean showRing) { ring = focused && showRing; }
    @Override public float getPrefWidth() { return getWidth(); }
    @Override public float getPrefHeight() { return getHeight(); }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float a = parentAlpha * getColor().a;
        float x = getX();
        float y = getY();
        float h = getHeight();
        // Centres the box vertically in the row: with h = 40 the box starts 11 px above y.
        float boxY = y + (h - BOX) / 2f;

        batch.setColor(1f, 1f, 1f, a);
        if (ring) {
            // The ring starts 6 px left of the row and spans the box, gap and label plus 12 px, so
            // its width follows the label and not the row width.
            theme.ring(Palette.AMBER, 8f, 2f).draw(batch, x - 6f, y + 1f, run.width() + BOX + GAP + 12f, h - 2f);
        }
        if (checked) {
            theme.fill(Palette.AMBER, 4f).draw(batch, x, boxY, BOX, BOX);
            // tintedCheck is evaluated before batch.draw runs, so the ink tint it sets is active
            // when the tick is drawn 2 px inside the box.
            batch.draw(tintedCheck(batch, a), x + 2f, boxY + 2f, BOX - 4f, BOX - 4f);
        } else {
            theme.fill(Palette.GLASS, 4f).draw(batch, x, boxY, BOX, BOX);
            theme.ring(Palette.DIVIDER, 4f, 1.5f).draw(batch, x, boxY, BOX, BOX);
        }

        // drawColor is reused on every frame, so drawing allocates no Color.
        drawColor.set(Palette.SOFT.r, Palette.SOFT.g, Palette.SOFT.b, a);
        run.draw(batch, x + BOX + GAP, y + (h + run.height()) / 2f, drawColor);
        // Restores an untinted batch so that later actors are not drawn with this row's colour or
        // alpha.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    private final Color drawColor = new Color();

    /** Sets the batch tint to ink and returns the tick icon. */
    private TextureRegion tintedCheck(Batch batch, float a) {
        batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, a);
        return theme.icon(Icon.CHECK, 14f);
    }
}

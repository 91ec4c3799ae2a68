/*
 * A labelled checkbox widget that flips its checked state on a left click or on activate() and
 * then runs an optional change callback. Each frame draw() stacks an optional amber focus ring
 * around box and label, then the box (amber with a check icon when checked, glass with a thin
 * divider outline otherwise), then the label to its right. Only setFocused sets the ring flag, so
 * whatever moves focus must call it for the ring to appear or clear.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class CheckRow extends Widget implements FocusItem {
    private static final float BOX = 18.0f;
    private static final float GAP = 10.0f;
    /**
     * Optional callback run after each toggle; setChecked does not run it.
     */
    private Runnable onChange;
    private boolean ring;
    private final Theme theme;
    private boolean checked;
    private final TextRun run;
    /**
     * Reused each frame for the label colour, so draw() allocates no Color.
     */
    private final Color drawColor = new Color();

    public CheckRow(Theme theme, String text, BitmapFont font, boolean checked, float width, float height) {
        this.theme = theme;
        this.checked = checked;
        this.run = new TextRun(font, text);
        setSize(width, height);
        // Only the primary button toggles; other buttons do not.
        addListener(new ClickListener(Input.Buttons.LEFT) {
            @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
            public void clicked(InputEvent event, float x, float y) {
                CheckRow.this.toggle();
            }
        });
    }

    /**
     * Sets the batch tint to ink at the given alpha and returns the 14-pixel check icon; the
     * caller must draw the region before the batch colour changes again.
     */
    private final TextureRegion tintedCheck(Batch batch, float alpha) {
        Color color = Palette.INK;
        batch.setColor(color.r, color.g, color.b, alpha);
        return this.theme.icon(Icon.CHECK, 14.0f);
    }

    /**
     * Clicks and activate() share this path, so both flip the state before notifying the callback.
     */
    private final void toggle() {
        this.checked = !this.checked;
        Runnable runnable = this.onChange;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void activate() {
        toggle();
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public Actor actor() {
        return this;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.Actor
    public void draw(Batch batch, float parentAlpha) {
        float alpha = getColor().a * parentAlpha;
        float x = getX();
        float y = getY();
        float height = getHeight();
        // Centres the 18-pixel box vertically: a 40-pixel row at y puts the box bottom at y + 11.
        float by = (height - BOX) / 2.0f + y;
        batch.setColor(1.0f, 1.0f, 1.0f, alpha);
        if (this.ring) {
            // The ring starts 6 pixels left of the row and spans box, gap, label and 6 more pixels
            // on the right, inset 1 pixel top and bottom.
            Drawable ring = this.theme.ring(Palette.AMBER, 8.0f, 2.0f);
            float rx = x - 6.0f;
            float ry = y + 1.0f;
            ring.draw(batch, rx, ry, this.run.width() + BOX + GAP + 12.0f, height - (2 * 1.0f));
        }
        if (this.checked) {
            this.theme.fill(Palette.AMBER, 4.0f).draw(batch, x, by, BOX, BOX);
            // The 14-pixel check sits 2 pixels inside the 18-pixel box, leaving equal margins on
            // every side.
            batch.draw(tintedCheck(batch, alpha), x + 2.0f, by + 2.0f, 14.0f, 14.0f);
        } else {
            this.theme.fill(Palette.GLASS, 4.0f).draw(batch, x, by, BOX, BOX);
            this.theme.ring(Palette.DIVIDER, 4.0f, 1.5f).draw(batch, x, by, BOX, BOX);
        }
        Color soft = Palette.SOFT;
        this.drawColor.set(soft.r, soft.g, soft.b, alpha);
        // The label starts BOX + GAP = 28 pixels right of the row's x.
        this.run.draw(batch, x + BOX + GAP, y + ((height + this.run.height()) / 2.0f), this.drawColor);
        // Restores an untinted white so later actors drawn with this batch keep their own colours.
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.ui.Layout
    public float getPrefHeight() {
        return getHeight();
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.ui.Layout
    public float getPrefWidth() {
        return getWidth();
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void onChange(Runnable action) {
        this.onChange = action;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void setFocused(boolean focused, boolean showRing) {
        // The ring shows only when the row is focused and showRing is set.
        this.ring = focused && showRing;
    }
}

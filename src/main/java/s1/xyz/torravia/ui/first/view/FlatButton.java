/*
 * A fixed-size button widget with four styles that runs its action on a left click or on
 * activate(), in both cases only while enabled. Each draw asks the click listener for hover and
 * press state, picks a face and text colour from the style, then lays out an optional leading
 * icon, the label and an optional trailing icon as one centred row. Disabling dims the whole
 * button, drops hover and press styling and makes it untouchable; the focus ring appears only when
 * setFocused passes both flags.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class FlatButton extends Widget implements FocusItem {
    private static final float ICON_GAP = 10.0f;
    /**
     * Must not be null: both the click listener and activate() run it directly.
     */
    private final Runnable action;
    private boolean ring;
    private final Theme theme;
    private String text;
    private final Style style;
    private final BitmapFont font;
    /**
     * Text colour for LINK at rest; the other styles ignore it.
     */
    private final Color restColor;
    private final float radius;
    private final Icon leading;
    private final Icon trailing;
    private final float iconSize;
    private final Color drawColor = new Color();
    private final TextRun run;
    private boolean enabled = true;
    /**
     * Kept as a field so draw() can read hover and press state from the same listener.
     */
    private final ClickListener click = new ClickListener(Input.Buttons.LEFT) {
        @Override // com.badlogic.gdx.scenes.scene2d.utils.ClickListener
        public void clicked(InputEvent event, float x, float y) {
            if (FlatButton.this.isEnabled()) {
                FlatButton.this.action.run();
            }
        }
    };

    public enum Style {
        PRIMARY,
        GLASS,
        LINK,
        LINK_AMBER
    }

    public FlatButton(Theme theme, Style style, String text, BitmapFont font, Color restColor, float corner, Icon leading, Icon trailing, float iconSize, float width, float height, Runnable action) {
        this.theme = theme;
        this.style = style;
        this.font = font;
        this.restColor = restColor;
        this.radius = corner;
        this.leading = leading;
        this.trailing = trailing;
        this.iconSize = iconSize;
        this.action = action;
        this.run = new TextRun(font, text);
        this.text = text;
        setSize(width, height);
        addListener(this.click);
    }

    /**
     * PRIMARY and GLASS always have a face, changing colour on hover and on press; LINK shows one
     * only on hover or press; LINK_AMBER takes the default branch and never has one, so a null
     * face means only the text is drawn.
     */
    private final Drawable faceFor(boolean hovered, boolean pressed) {
        switch (this.style) {
            case PRIMARY:
                return this.theme.fill(pressed ? Palette.AMBER_PRESSED : hovered ? Palette.AMBER_HOVER : Palette.AMBER, this.radius);
            case GLASS:
                return this.theme.fill(pressed ? Palette.GLASS_PRESSED : hovered ? Palette.GLASS_HOVER : Palette.GLASS, this.radius);
            case LINK:
                if (!hovered && !pressed) {
                    return null;
                }
                return this.theme.fill(Palette.GLASS_HOVER, this.radius);
            default:
                return null;
        }
    }

    private final void drawIcon(Batch batch, Icon icon, Color color, float alpha, float x, float y) {
        TextureRegion region = this.theme.icon(icon, this.iconSize);
        // Icons take the text colour, with its alpha multiplied by the widget alpha.
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        batch.draw(region, x, y, this.iconSize, this.iconSize);
    }

    /**
     * LINK_AMBER brightens on hover or press; LINK, in the default branch, switches from restColor
     * to TEXT.
     */
    private final Color textColorFor(boolean hovered, boolean pressed) {
        switch (this.style) {
            case PRIMARY:
                return Palette.INK;
            case GLASS:
                return Palette.TEXT;
            case LINK_AMBER:
                return (hovered || pressed) ? Palette.AMBER_HOVER : Palette.AMBER;
            default:
                return (hovered || pressed) ? Palette.TEXT : this.restColor;
        }
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void activate() {
        if (this.enabled) {
            this.action.run();
        }
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public Actor actor() {
        return this;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.Actor
    public void draw(Batch batch, float parentAlpha) {
        // A disabled button draws at 45 percent opacity.
        float alpha = getColor().a * parentAlpha * (this.enabled ? 1.0f : 0.45f);
        float x = getX();
        float y = getY();
        float width = getWidth();
        float height = getHeight();
        // Hover and press are ignored while disabled, so a disabled button shows its rest colours.
        boolean hovered = this.enabled && this.click.isOver();
        boolean pressed = this.enabled && this.click.isPressed();
        Drawable face = faceFor(hovered, pressed);
        if (face != null) {
            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            face.draw(batch, x, y, width, height);
        }
        if (this.ring) {
            // TEXT on PRIMARY so the ring stands out against the amber face, amber for the other
            // styles. The ring sits 3 pixels outside the bounds, and its corner radius grows by 3
            // so it stays concentric.
            Color ringColor = this.style == Style.PRIMARY ? Palette.TEXT : Palette.AMBER;
            batch.setColor(1.0f, 1.0f, 1.0f, alpha);
            this.theme.ring(ringColor, this.radius + 3.0f, 2.0f).draw(batch, x - 3.0f, y - 3.0f, width + 6.0f, height + 6.0f);
        }
        Color textColor = textColorFor(hovered, pressed);
        // Each icon adds its size plus a 10-pixel gap. Example: width 400, a 120-pixel label and
        // one 20-pixel leading icon give gaps 30 and cursor x + 125, so the label starts at x +
        // 155.
        float gaps = (this.leading != null ? this.iconSize + ICON_GAP : 0.0f) + (this.trailing != null ? this.iconSize + ICON_GAP : 0.0f);
        float cursor = x + ((width - (this.run.width() + gaps)) / 2.0f);
        Icon icon = this.leading;
        if (icon != null) {
            drawIcon(batch, icon, textColor, alpha, cursor, (height - this.iconSize) / 2.0f + y);
            cursor += this.iconSize + ICON_GAP;
        }
        this.drawColor.set(textColor.r, textColor.g, textColor.b, textColor.a * alpha);
        this.run.draw(batch, cursor, y + ((height + this.run.height()) / 2.0f), this.drawColor);
        float textEnd = cursor + this.run.width();
        Icon trailingIcon = this.trailing;
        if (trailingIcon != null) {
            // The trailing icon goes 10 pixels after the label end, a gap already counted in the
            // centring.
            drawIcon(batch, trailingIcon, textColor, alpha, textEnd + ICON_GAP, (height - this.iconSize) / 2.0f + y);
        }
        // Resets the tint so later actors drawn with this batch keep their own colours.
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

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Also blocks touch input, so the click listener stops receiving events while disabled.
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
        setTouchable(value ? Touchable.enabled : Touchable.disabled);
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void setFocused(boolean focused, boolean showRing) {
        this.ring = focused && showRing;
    }

    /**
     * Keeps the stored string and the measured run in step; the button does not resize to fit.
     */
    public final void setText(String value) {
        this.text = value;
        this.run.setText(value);
    }

    public final String text() {
        return this.text;
    }
}

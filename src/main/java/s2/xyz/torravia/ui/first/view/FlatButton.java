/*
 * Paints a rounded button whose face, text colour and icons depend on its Style and on the hover
 * and press state it reads from its ClickListener each frame. It runs the action on a left click
 * or on activate(), but only while enabled. Disabling also makes it untouchable and draws it at
 * 45% alpha. The leading icon, label and trailing icon are measured as one block and centred
 * horizontally. The keyboard ring set through setFocused is drawn 3 px outside the bounds.
 */
package s2.xyz.torravia.ui.first.view;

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

/**
 * A flat rounded button with a centred label and optional leading and trailing icons.
 */
public final class FlatButton extends Widget implements FocusItem {

    /** How the face is painted. */
    public enum Style {
        /** A solid amber face. */
        PRIMARY,
        /** A glass face. */
        GLASS,
        /** Text only; a glass face appears while hovered or pressed. */
        LINK,
        /** Amber text only, with no face. */
        LINK_AMBER
    }

    /**
     * The space between an icon and the label.
     */
    private static final float ICON_GAP = 10f;

    private final Theme theme;
    private final Style style;
    private final BitmapFont font;
    /**
     * Used only as the LINK label colour when the button is neither hovered nor pressed.
     */
    private final Color restColor;
    private final float radius;
    private final Icon leading;
    private final Icon trailing;
    private final float iconSize;
    private final Runnable action;
    private final TextRun run;

    /**
     * Kept alongside run: setText updates both, and text() returns this copy.
     */
    private String text;
    private boolean enabled = true;
    private boolean ring;

    /**
     * Kept as a field because draw asks it for isOver and isPressed on every frame.
     */
    private final ClickListener click;

    public FlatButton(Theme theme, Style style, String text, BitmapFont font, Color restColor, float radius,
                      Icon leading, Icon trailing, float iconSize,
                      float width, float height, Runnable action) {
        this.theme = theme;
        this.style = style;
        this.font = font;
        this.restColor = restColor;
        this.radius = radius;
        this.leading = leading;
        this.trailing = trailing;
        this.iconSize = iconSize;
        this.action = action;
        this.run = new TextRun(font, text);
        this.text = text;

        setSize(width, height);
        click = new ClickListener(com.badlogic.gdx.Input.Buttons.LEFT) {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Clicks are also ignored here while the button is disabled.
                if (enabled) {
                    action.run();
                }
            }
        };
        addListener(click);
    }

    public String text() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        // A disabled button receives no input, so it gets no hover or press state either.
        setTouchable(value
                ? Touchable.enabled
                : Touchable.disabled);
    }

    public void setText(String value) {
        text = value;
        // Only the label changes; the button's size stays fixed, and the new content is re-centred
        // on the next draw.
        run.setText(value);
    }

    // ── FocusItem ──

    @Override public void activate() {
        if (enabled) {
            action.run();
        }
    }

    @Override public Actor actor() {
        return this;
    }

    @Override public void setFocused(boolean focused, boolean showRing) {
        ring = focused && showRing;
    }

    @Override public float getPrefWidth() {
        return getWidth();
    }

    @Override public float getPrefHeight() {
        return getHeight();
    }

    // ── Drawing ──

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A disabled button is drawn at 45% of the inherited alpha.
        float a = parentAlpha * getColor().a * (enabled ? 1f : 0.45f);
        float x = getX();
        float y = getY();
        float w = getWidth();
        float h = getHeight();

        // Hover and press are forced off while disabled, so the face and text show their rest
        // look.
        boolean hovered = enabled && click.isOver();
        boolean pressed = enabled && click.isPressed();
        Drawable face = faceFor(hovered, pressed);
        if (face != null) {
            batch.setColor(1f, 1f, 1f, a);
            face.draw(batch, x, y, w, h);
        }
        // The keyboard ring: outside the button, against whatever the face is.
        if (ring) {
            // On the amber PRIMARY face the ring uses the text colour; every other style uses
            // amber.
            Color ringColor = style == Style.PRIMARY ? Palette.TEXT : Palette.AMBER;
            batch.setColor(1f, 1f, 1f, a);
            // Growing the radius by 3 keeps the ring's corners concentric with the face, which is
            // enlarged by 3 px on each side.
            theme.ring(ringColor, radius + 3f, 2f).draw(batch, x - 3f, y - 3f, w + 6f, h + 6f);
        }

        Color textColor = textColorFor(hovered, pressed);
        // Example: w = 200, label width 80 and only a leading icon of 20 gives iconsWidth 30 and
        // contentWidth 110, so cursor starts at x + 45.
        float iconsWidth = (leading != null ? iconSize + ICON_GAP : 0f)
                + (trailing != null ? iconSize + ICON_GAP : 0f);
        float contentWidth = run.width() + iconsWidth;

        float cursor = x + (w - contentWidth) / 2f;
        if (leading != null) {
            drawIcon(batch, leading, textColor, a, cursor, y + (h - iconSize) / 2f);
            cursor += iconSize + ICON_GAP;
        }
        // The label's own alpha is multiplied by the button's combined alpha.
        drawColor.set(textColor.r, textColor.g, textColor.b, textColor.a * a);
        run.draw(batch, cursor, y + (h + run.height()) / 2f, drawColor);
        cursor += run.width();
        if (trailing != null) {
            // The trailing icon sits ICON_GAP past the end of the label.
            drawIcon(batch, trailing, textColor, a, cursor + ICON_GAP, y + (h - iconSize) / 2f);
        }
        // Restores an untinted batch for the actors drawn afterwards.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Reused on every frame, so drawing allocates no Color.
     */
    private final Color drawColor = new Color();

    private void drawIcon(Batch batch, Icon icon, Color tint, float a, float x, float iy) {
        TextureRegion region = theme.icon(icon, iconSize);
        // The icon takes the text colour, with its alpha scaled the same way as the label's.
        batch.setColor(tint.r, tint.g, tint.b, tint.a * a);
        batch.draw(region, x, iy, iconSize, iconSize);
    }

    private Drawable faceFor(boolean hovered, boolean pressed) {
        switch (style) {
            case PRIMARY:
                Color primary = pressed ? Palette.AMBER_PRESSED
                        : hovered ? Palette.AMBER_HOVER : Palette.AMBER;
                return theme.fill(primary, radius);
            case GLASS:
                Color glass = pressed ? Palette.GLASS_PRESSED
                        : hovered ? Palette.GLASS_HOVER : Palette.GLASS;
                return theme.fill(glass, radius);
            case LINK:
                // A link gains a face only while hovered or pressed; at rest it is text alone.
                if (!hovered && !pressed) return null;
                // Hovered and pressed LINK buttons share one face colour, with no separate pressed
                // shade.
                return theme.fill(Palette.GLASS_HOVER, radius);
            // LINK_AMBER draws no face at all, so only its text, icons and any ring appear.
            case LINK_AMBER:
            default:
                return null;
        }
    }

    private Color textColorFor(boolean hovered, boolean pressed) {
        switch (style) {
            case PRIMARY:
                return Palette.INK;
            case GLASS:
                return Palette.TEXT;
            case LINK_AMBER:
                // LINK_AMBER shows the hover shade while either hovered or pressed.
                return hovered || pressed ? Palette.AMBER_HOVER : Palette.AMBER;
            case LINK:
            default:
                // LINK text switches from restColor to the plain text colour while hovered or
                // pressed.
                return hovered || pressed ? Palette.TEXT : restColor;
        }
    }
}

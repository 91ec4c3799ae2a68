package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Small shared widgets drawn into a {@link FleetCanvas}: buttons, chips and avatars.
 *
 * <p>Button variants: 1 primary (amber), 3 ghost (no fill until hovered), 5 danger; any other
 * value is the plain secondary button.
 */
public final class FleetWidgets {

    private static final float BUTTON_H = 28f;
    private static final float ICON = 14f;
    private static final float ICON_GAP = 6f;
    private static final float CHIP_H = 20f;

    private FleetWidgets() {}

    public static float buttonWidth(FleetCanvas c, String icon, String label, int variant) {
        // The variant does not change the width. Every variant is measured as a non-compact
        // button.
        return measureButtonWidth(c, icon, label, false);
    }

    /** Width of a button with this icon and label; a compact one has 8 px side padding, else 12. */
    public static float measureButtonWidth(FleetCanvas c, String icon, String label, boolean compact) {
        // Example, icon and a 40 px label, not compact: 12 + 14 + 6 + 40 + 12 = 84.
        float pad = compact ? 8f : 12f;
        boolean hasIcon = icon != null && !icon.isEmpty();
        boolean hasLabel = label != null && !label.isEmpty();
        float w = pad * 2f;
        if (hasIcon) w += ICON;
        if (hasIcon && hasLabel) w += ICON_GAP;
        if (hasLabel) w += c.text.width(c.fonts.bodyMedium, label);
        // Rounded to a whole pixel so buttons laid out side by side land on pixel edges.
        return Math.round(w);
    }

    /**
     * Draws a 28 px button at (x, y) and registers its hit (none for hit kind 0). Returns the x of
     * its right edge.
     */
    public static float button(FleetCanvas c, float x, float y, String icon, String label, int variant,
            int hitKind, String strArg) {
        float w = buttonWidth(c, icon, label, variant);
        boolean hovered = c.isHovered(x, y, w, BUTTON_H);
        boolean pressed = hovered && c.pointerDown();
        Color fill;
        Color border;
        Color fg;
        switch (variant) {
            case 1:
                fill = pressed ? FleetTokens.AMBER_PRESS : hovered ? FleetTokens.AMBER_HOVER : FleetTokens.AMBER;
                border = null;
                fg = FleetTokens.AMBER_INK;
                break;
            case 3:
                fill = pressed ? FleetTokens.PRESS : hovered ? FleetTokens.HOVER : FleetTokens.TRANSPARENT;
                border = null;
                fg = hovered ? FleetTokens.INK : FleetTokens.INK_2;
                break;
            case 5:
                fill = hovered ? FleetTokens.BAD_WASH : FleetTokens.TRANSPARENT;
                border = hovered ? FleetTokens.BAD : null;
                fg = FleetTokens.BAD;
                break;
            default:
                fill = pressed ? FleetTokens.PRESS : hovered ? FleetTokens.HOVER : FleetTokens.RAISE;
                border = hovered ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG;
                fg = FleetTokens.INK;
                break;
        }
        // An unfilled button passes TRANSPARENT; with no border either it records nothing.
        if (fill.a > 0 || border != null) c.roundRect(x, y, w, BUTTON_H, FleetTokens.RADIUS_CTL, fill, border);
        // Content starts after the 12 px non-compact padding, the same padding buttonWidth
        // measures with.
        float cx = x + 12f;
        if (icon != null && !icon.isEmpty()) {
            // The icon is centred vertically: (28 - 14) / 2 = 7 px from the top.
            c.icon(icon, cx, y + (BUTTON_H - ICON) / 2f, ICON, fg);
            cx += ICON + ICON_GAP;
        }
        if (label != null && !label.isEmpty()) c.textVCenter(c.fonts.bodyMedium, label, cx, y, BUTTON_H, fg);
        // The hit rectangle is the whole button, the same area used for hover.
        if (hitKind != 0) c.hit(x, y, w, BUTTON_H, hitKind, strArg, 0);
        return x + w;
    }

    /**
     * Draws a 20 px chip: amber when active, else in the tone's colours (neutral without a tone).
     * Returns its width; empty text draws nothing and returns 0.
     */
    public static float chip(FleetCanvas c, float x, float y, String text, FleetTone tone, boolean active) {
        // Null or empty text draws nothing and takes no width.
        if (text == null || text.isEmpty()) return 0f;
        BitmapFont font = c.fonts.mono11;
        // Width is the text width plus 14 px, rounded to a whole pixel.
        float w = Math.round(c.text.width(font, text) + 14f);
        // Active takes precedence over tone, and tone over the neutral colours. The same order
        // holds for border and text.
        Color fill = active ? FleetTokens.AMBER_WASH : tone != null ? FleetTokens.toneWash(tone) : FleetTokens.WELL;
        Color border = active ? FleetTokens.AMBER : tone != null ? FleetTokens.toneColor(tone) : FleetTokens.LINE_STRONG;
        Color fg = active ? FleetTokens.AMBER : tone != null ? FleetTokens.toneTextColor(tone) : FleetTokens.INK_2;
        c.roundRect(x, y, w, CHIP_H, FleetTokens.RADIUS_CHIP, fill, border);
        c.textBoxCenter(font, text, x, y, w, CHIP_H, fg);
        return w;
    }

    /**
     * Square avatar: the account's cached picture when the canvas has one, else the weapon-code
     * badge in its colour. A lead gets an amber ring; a tone adds a status dot at the bottom right.
     */
    public static void avatar(FleetCanvas c, float x, float y, float size, String accountId, String name,
            boolean lead, FleetTone tone) {
        // With no avatar cache or no account id, the badge is drawn instead.
        TextureRegion picture = c.avatars != null && accountId != null ? c.avatars.avatar(accountId) : null;
        if (picture != null) {
            c.texture(picture, x, y, size, size, FleetTokens.WHITE);
        } else {
            c.roundRect(x, y, size, size, FleetTokens.RADIUS_CTL, FleetTokens.avatarColor(name), null);
            c.textBoxCenter(c.fonts.tableHead, FleetTokens.avatarCode(name), x, y, size, size, FleetTokens.AV_TEXT);
        }
        // The lead ring is drawn over the picture or badge.
        if (lead) c.strokeRect(x, y, size, size, 1, FleetTokens.AMBER);
        if (tone != null) {
            // The dot is a quarter of the size but never under 4 px. For example, size 24 gives 6,
            // and size 12 gives 4.
            float dot = Math.max(4f, Math.round(size / 4f));
            c.fillRect(x + size - dot, y + size - dot, dot, dot, FleetTokens.toneColor(tone));
        }
    }
}

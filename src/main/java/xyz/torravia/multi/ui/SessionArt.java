package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain art for the session board, rail, banners and dialog, drawn at load into one small atlas in
 * SessionViewStyle's colours: a solid shape per icon (pips, active ring, close cross) and a
 * bordered 9-slice per frame state. Solid rectangles are drawn with the borrowed white texture,
 * which this class never disposes.
 */
final class SessionArt {

    private static final int ICON_SIZE = 16;
    /** A frame cell is a 1-pixel border around a 2x2 fill, 6 pixels apart so cells never touch. */
    private static final int FRAME_SIZE = 4;
    private static final int FRAME_STRIDE = 6;
    private static final int FRAMES_PER_ROW = 16;

    private static final Color PANEL = new Color(0x2A140AFF);
    private static final Color PANEL_RAISED = new Color(0x3A2410FF);
    private static final Color PANEL_PRESSED = new Color(0x4A2A14FF);
    private static final Color PANEL_CLOSED = new Color(0x20160FFF);
    private static final Color PANEL_LOW_HP = new Color(0x3A1C0CFF);
    private static final Color PANEL_DANGER = new Color(0x4A140CFF);
    private static final Color BORDER_CLOSED = new Color(0x5A4A3AFF);
    private static final Color PILL_PRESSED = new Color(0xC07A20FF);

    private static final String[] ICON_IDS = {
            "pip-ingame", "pip-login", "pip-offline", "pip-closed", "pip-active-ring", "close-x"
    };
    /** Frame keys are kind/state; the text drawn on each keeps its contrast (cream on dark, ink on gold). */
    private static final String[] FRAME_KEYS = {
            "alert/alert", "alert/info",
            "primary/idle", "primary/press", "primary/disabled",
            "wide/idle", "wide/press", "wide/on",
            "square/idle", "square/on", "square/press",
            "card/idle", "card/active", "card/closed", "card/offline", "card/lowhp", "card/press"
    };
    private static final Color[] FRAME_FILLS = {
            PANEL_DANGER, PANEL,
            SessionViewStyle.COLOR_GOLD_PILL, PILL_PRESSED, SessionViewStyle.COLOR_BADGE_INACTIVE,
            PANEL, PANEL_PRESSED, PANEL_RAISED,
            PANEL, PANEL_RAISED, PANEL_PRESSED,
            PANEL, PANEL_RAISED, PANEL_CLOSED, PANEL_DANGER, PANEL_LOW_HP, PANEL_PRESSED
    };
    private static final Color[] FRAME_BORDERS = {
            SessionViewStyle.COLOR_DANGER_FILL, SessionViewStyle.COLOR_BRONZE_BORDER,
            SessionViewStyle.COLOR_GOLD_TITLE, SessionViewStyle.COLOR_GOLD_PILL, SessionViewStyle.COLOR_MUTED_TAN,
            SessionViewStyle.COLOR_BRONZE_BORDER, SessionViewStyle.COLOR_MUTED_TAN, SessionViewStyle.COLOR_GOLD_PILL,
            SessionViewStyle.COLOR_BRONZE_BORDER, SessionViewStyle.COLOR_GOLD_TITLE, SessionViewStyle.COLOR_MUTED_TAN,
            SessionViewStyle.COLOR_BRONZE_BORDER, SessionViewStyle.COLOR_GOLD_PILL, BORDER_CLOSED,
            SessionViewStyle.COLOR_STATUS_OFFLINE, SessionViewStyle.COLOR_STATUS_LOGIN, SessionViewStyle.COLOR_GOLD_TITLE
    };

    private final Texture white;
    private final Texture atlas;
    private final Map<String, TextureRegion> icons = new HashMap<>();
    private final Map<String, NinePatchDrawable> frames = new HashMap<>();

    private SessionArt(Texture white, Texture atlas) {
        this.white = white;
        this.atlas = atlas;
    }

    public static SessionArt load(Texture white) {
        int frameTop = ICON_SIZE;
        // Ceiling division: 17 frame keys at 16 per row need 2 rows.
        int frameRows = (FRAME_KEYS.length + FRAMES_PER_ROW - 1) / FRAMES_PER_ROW;
        // 16 x 6 = 96 pixels wide, which also fits the six 16-pixel icons in the top strip. The
        // height is 16 + 2 x 6 = 28.
        Pixmap pixmap = new Pixmap(FRAMES_PER_ROW * FRAME_STRIDE, frameTop + frameRows * FRAME_STRIDE, Pixmap.Format.RGBA8888);
        Texture atlas;
        try {
            drawIcons(pixmap);
            // FRAME_KEYS, FRAME_FILLS and FRAME_BORDERS are read by the same index, so they must
            // keep the same length and order.
            for (int i = 0; i < FRAME_KEYS.length; i++) {
                int x = (i % FRAMES_PER_ROW) * FRAME_STRIDE;
                int y = frameTop + (i / FRAMES_PER_ROW) * FRAME_STRIDE;
                pixmap.setColor(FRAME_BORDERS[i]);
                // The border colour fills the whole cell; the fill then covers all of it but the
                // outer pixel.
                pixmap.fillRectangle(x, y, FRAME_SIZE, FRAME_SIZE);
                pixmap.setColor(FRAME_FILLS[i]);
                pixmap.fillRectangle(x + 1, y + 1, FRAME_SIZE - 2, FRAME_SIZE - 2);
            }
            // The texture takes the pixmap's pixels when built, so the pixmap is freed in finally
            // whether or not drawing fails.
            atlas = new Texture(pixmap);
        } finally {
            pixmap.dispose();
        }
        // Nearest keeps the 1-pixel borders crisp when the patches stretch.
        atlas.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        SessionArt art = new SessionArt(white, atlas);
        for (int i = 0; i < ICON_IDS.length; i++) {
            // Icon i sits at x = i x 16 in the top strip, so ICON_IDS must follow the order
            // drawIcons draws in.
            art.icons.put(ICON_IDS[i], new TextureRegion(atlas, i * ICON_SIZE, 0, ICON_SIZE, ICON_SIZE));
        }
        for (int i = 0; i < FRAME_KEYS.length; i++) {
            // Same position formula as the drawing loop above; the two must change together.
            TextureRegion cell = new TextureRegion(atlas, (i % FRAMES_PER_ROW) * FRAME_STRIDE,
                    frameTop + (i / FRAMES_PER_ROW) * FRAME_STRIDE, FRAME_SIZE, FRAME_SIZE);
            // A split of 1 on every side keeps the 1-pixel border fixed while the 2x2 fill
            // stretches.
            art.frames.put(FRAME_KEYS[i], new NinePatchDrawable(new NinePatch(cell, 1, 1, 1, 1)));
        }
        return art;
    }

    /** Pips are filled discs in the status colours; the ring and the cross are outlines. */
    private static void drawIcons(Pixmap pixmap) {
        Color[] pipColors = {
                SessionViewStyle.COLOR_STATUS_INGAME, SessionViewStyle.COLOR_STATUS_LOGIN,
                SessionViewStyle.COLOR_STATUS_OFFLINE, SessionViewStyle.COLOR_STATUS_CLOSED
        };
        // The centre of a 16-pixel cell is 8, so a radius-6 disc leaves a 2-pixel margin.
        int c = ICON_SIZE / 2;
        for (int i = 0; i < pipColors.length; i++) {
            pixmap.setColor(pipColors[i]);
            pixmap.fillCircle(i * ICON_SIZE + c, c, 6);
        }
        int ring = 4 * ICON_SIZE;
        pixmap.setColor(SessionViewStyle.COLOR_GOLD_TITLE);
        // Circles of radius 7 and 6 together make a 2-pixel ring.
        pixmap.drawCircle(ring + c, c, 7);
        pixmap.drawCircle(ring + c, c, 6);
        int cross = 5 * ICON_SIZE;
        pixmap.setColor(SessionViewStyle.COLOR_CREAM_TEXT);
        for (int d = 0; d < 2; d++) {
            // Two passes, one pixel apart, give 2-pixel strokes running from x 3 to 13 within the
            // cell.
            pixmap.drawLine(cross + 3 + d, 3, cross + 12 + d, 12);
            pixmap.drawLine(cross + 12 + d, 3, cross + 3 + d, 12);
        }
    }

    /** Releases the atlas; the white texture belongs to the caller. */
    public void dispose() {
        atlas.dispose();
    }

    /** Icon region by id, or null if the id is unknown. */
    public TextureRegion icon(String id) {
        return icons.get(id);
    }

    /** States: alert, info. */
    public NinePatchDrawable alertBannerDrawable(String state) {
        // An unknown state gives null, as the frame maps hold only the listed keys.
        return frames.get("alert/" + state);
    }

    /** States: idle, press, disabled; labels on it are dark ink. */
    public NinePatchDrawable primaryButtonDrawable(String state) {
        return frames.get("primary/" + state);
    }

    /** States: idle, press, on; labels on it are cream. */
    public NinePatchDrawable wideSecondaryButtonDrawable(String state) {
        return frames.get("wide/" + state);
    }

    /** States: idle, on, press. */
    public Drawable squareButtonDrawable(String state) {
        return frames.get("square/" + state);
    }

    /** States: idle, active, closed, offline, lowhp, press. */
    public Drawable cardDrawable(String state) {
        return frames.get("card/" + state);
    }

    /** A border of borderWidth around a fill; the batch colour is left as it was. */
    public void drawBorderedBox(Batch batch, Color fill, Color border, float borderWidth,
                                float x, float y, float width, float height, float alpha) {
        drawSolidRect(batch, border, x, y, width, height, alpha);
        drawSolidRect(batch, fill, x + borderWidth, y + borderWidth,
                width - borderWidth * 2f, height - borderWidth * 2f, alpha);
    }

    public void drawSolidRect(Batch batch, Color color, float x, float y, float width, float height, float alpha) {
        float previous = batch.getPackedColor();
        // The alpha argument scales the colour's own alpha: a colour at 0.8 drawn with alpha 0.5
        // comes out at 0.4.
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        batch.draw(white, x, y, width, height);
        // Restores the batch tint the caller had set before this draw.
        batch.setPackedColor(previous);
    }
}

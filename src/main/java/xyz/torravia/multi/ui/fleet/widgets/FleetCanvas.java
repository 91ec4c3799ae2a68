/*
 * Records one frame of drawing calls into fixed pools of reusable command and hit-box records,
 * then replays them onto a libGDX Batch. A frame starts with beginBuild, which resets both counts
 * and the default scroll region; widgets then emit rects, strokes, rounded rects, text, icons,
 * textures and hit boxes, each stamped with the layer current at that moment. Body-layer items
 * keep document coordinates and are shifted by scrollY for hover, hit and clip tests, and are
 * skipped when they fall outside the scroll region. Pointer updates also drive the open state of a
 * floating left sidebar and right inspector, and the left mode sets where the default scroll
 * region starts. Records use a top-left origin and are flipped against viewH when drawn.
 */
package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.ui.fleet.model.AvatarSource;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageFrames;
import xyz.torravia.multi.ui.fleet.style.FleetFonts;
import xyz.torravia.multi.ui.fleet.style.FleetIcons;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/**
 * Immediate-mode draw-command recorder. Widgets call fillRect/roundRect/text/etc. each frame;
 * the canvas stores compact command records in object pools (zero per-frame allocation),
 * replays them in record order, and records hit boxes for pointer hit-testing.
 *
 * <p>Layers: LAYER_CHROME draws fixed chrome; LAYER_BODY draws the scrolled main
 * content, clipped to the scroll region; LAYER_MODAL draws on top and is not affected by scroll regions.
 */
public final class FleetCanvas {

    /* ---------- draw command model ---------- */

    private static final int CMD_RECT = 1;
    /**
     * Type codes choose the replay branch in renderLayer; a type with no case draws nothing.
     */
    private static final int CMD_STROKE = 2;
    private static final int CMD_ROUND = 3;
    private static final int CMD_ICON = 4;
    private static final int CMD_TEX = 5;
    private static final int CMD_TEXT = 6;

    /**
     * One pooled record reused frame after frame; nextCmd rewrites every field, so nothing carries
     * over from an earlier frame. extra holds the stroke width or corner radius, and color2 is
     * used only as the rounded-rect outline colour.
     */
    public static final class DrawCmd {
        int type, layer;
        float x, y, w, h, extra; // extra = radius / stroke width
        Color color, color2;
        TextureRegion region;
        FleetTextCache.Entry textEntry;
    }

    /**
     * kind, strArg, strArg2 and intArg are stored untouched for the caller to interpret; layer
     * decides whether findHit applies the scroll offset.
     */
    public static final class HitBox {
        public float x, y, w, h;
        public int kind, intArg;
        public String strArg, strArg2;
        public int layer;
    }

    /**
     * All 8192 records are created in the constructor; cmdCount is how many of them the current
     * frame uses.
     */
    private final DrawCmd[] cmds = new DrawCmd[8192];
    /** Handed out past the capacity: what callers write into it is never drawn. */
    private final DrawCmd overflowCmd = new DrawCmd();
    private int cmdCount;
    /**
     * Once all 1024 slots are used, hit2 drops further boxes without any signal.
     */
    private final HitBox[] hits = new HitBox[1024];
    private int hitCount;

    /**
     * Stamped onto each command and hit box when it is recorded, so the layer must be set before
     * the matching calls.
     */
    private int currentLayer;
    /**
     * Largest bottom edge, in document y, reached by body-layer commands; it restarts at the
     * scroll region's top on each beginBuild or beginScrollRegion.
     */
    private float bodyBottom;

    public static final int LAYER_CHROME = 0;
    public static final int LAYER_BODY = 1;
    public static final int LAYER_MODAL = 2;

    /**
     * Defaults only; beginBuild replaces them with the real viewport size.
     */
    private float viewW = 1440;
    private float viewH = 900;

    /** Scroll region where the main app-specific screen body is clipped for vertical scrolling. */
    private float scrollX;
    /**
     * The region's position and size are in screen space, while scrollY is the document offset,
     * kept at or above zero by setScrollY.
     */
    private float scrollTopY;
    private float scrollW;
    private float scrollH;
    private float scrollY;

    /**
     * A negative coordinate means there is no pointer; isHovered then reports false for every
     * rect.
     */
    private float mouseX = -1;
    private float mouseY = -1;
    private boolean pointerDown;
    /**
     * Only meaningful in FLOATING mode; the isXFloatOpen accessors mask the flag with the mode.
     */
    private boolean leftFloatOpen;
    private boolean rightFloatOpen;
    private SidebarMode leftSidebarMode = SidebarMode.PINNED;
    private SidebarMode rightInspectorMode = SidebarMode.PINNED;

    public final FleetFonts fonts;
    public final FleetIcons icons;
    public final FleetTextCache text;
    public final QrCodeTexture qr;
    public final StageFrames stageFrames;
    public final AvatarSource avatars;
    /** screen-space rect the active screen reported for the hero visual; cleared on each build. */
    public final HeroScreenRect hero = new HeroScreenRect();

    // Fonts and text cache fall back to defaults when null.
    public FleetCanvas(FleetFonts fonts, FleetIcons icons, FleetTextCache text, QrCodeTexture qr,
            StageFrames stageFrames, AvatarSource avatars) {
        // A missing icon set is kept as null, but fonts and the text cache are replaced with new
        // default instances.
        this.fonts = fonts != null ? fonts : new FleetFonts();
        this.icons = icons;
        this.text = text != null ? text : new FleetTextCache();
        this.qr = qr;
        this.stageFrames = stageFrames;
        this.avatars = avatars;
        // Filling both pools up front lets nextCmd and hit2 hand out existing objects instead of
        // allocating.
        for (int i = 0; i < cmds.length; i++) cmds[i] = new DrawCmd();
        for (int i = 0; i < hits.length; i++) hits[i] = new HitBox();
    }

    /* ---------- lifecycle ---------- */

    public void beginBuild(float viewportW, float viewportH) {
        viewW = viewportW;
        viewH = viewportH;
        cmdCount = 0;
        hitCount = 0;
        currentLayer = LAYER_CHROME;
        // The default region starts right of whatever width the left sidebar mode takes and below
        // the header; a later beginScrollRegion replaces it. With a PINNED sidebar, scrollX is
        // SIDEBAR_W and scrollW is the viewport width minus that, never below 1.
        scrollX = sidebarOccupiedWidth();
        scrollTopY = FleetTokens.HEADER_H;
        scrollW = Math.max(1, viewportW - scrollX);
        scrollH = Math.max(1, viewportH - scrollTopY);
        bodyBottom = scrollTopY;
        // Cleared here so a screen that reports no hero rect this frame leaves none from the
        // previous frame.
        hero.clear();
    }

    public void beginScrollRegion(float x, float topY, float width, float height) {
        // While the modal layer is active the call is ignored, so modal content can neither move
        // the clip region nor drop the layer back to body.
        if (currentLayer == LAYER_MODAL) return;
        scrollX = x;
        scrollTopY = topY;
        scrollW = Math.max(1, width);
        scrollH = Math.max(1, height);
        // A second scroll region in the same frame restarts the bodyBottom measurement from its
        // own top.
        bodyBottom = topY;
        currentLayer = LAYER_BODY;
    }

    public void endScrollRegion() {
        if (currentLayer == LAYER_MODAL) return;
        // Always returns to chrome, not to whatever layer was active before the region began.
        currentLayer = LAYER_CHROME;
    }

    public void setLayer(int layer) { currentLayer = layer; }
    public int currentLayer() { return currentLayer; }
    public float bodyBottom() { return bodyBottom; }
    public int cmdCount() { return cmdCount; }
    public float width() { return viewW; }
    public float height() { return viewH; }

    /* ---------- input/state ---------- */

    public boolean setPointer(float x, float y, boolean down) {
        boolean prevLeftOpen = leftFloatOpen, prevRightOpen = rightFloatOpen;
        if (leftSidebarMode == SidebarMode.FLOATING) {
            // Inside the left trigger strip the float opens; it closes only once x goes negative
            // or past 248, and between those bounds the flag keeps its previous value, so the
            // panel stays open while the pointer moves across it.
            if (x >= 0 && x <= FleetTokens.FLOAT_TRIGGER_EDGE_W) leftFloatOpen = true;
            else if (x < 0 || x > 248) leftFloatOpen = false;
        } else leftFloatOpen = false;
        if (rightInspectorMode == SidebarMode.FLOATING) {
            float railX = viewW - FleetTokens.FLOAT_TRIGGER_EDGE_W;
            // The right trigger strip is the last FLOAT_TRIGGER_EDGE_W pixels of the viewport; the
            // float closes once x moves left of the floating panel's width plus a 12 px margin
            // from the right edge, and keeps its state in between.
            if (x >= railX && x <= viewW) rightFloatOpen = true;
            else if (x < 0 || x < viewW - FleetTokens.ASIDE_W_FLOAT - 12) rightFloatOpen = false;
        } else rightFloatOpen = false;
        // Pointer moves under half a pixel on both axes count as no change; any button change or
        // float open or close does count.
        boolean changed = Math.abs(mouseX - x) >= 0.5f || Math.abs(mouseY - y) >= 0.5f
                || pointerDown != down || prevLeftOpen != leftFloatOpen || prevRightOpen != rightFloatOpen;
        mouseX = x;
        mouseY = y;
        pointerDown = down;
        return changed;
    }

    public float mouseX() { return mouseX; }
    public float mouseY() { return mouseY; }
    public boolean pointerDown() { return pointerDown; }
    public void setScrollY(float v) { scrollY = Math.max(0, v); }
    public float scrollY() { return scrollY; }
    public float scrollX() { return scrollX; }
    public float scrollTopY() { return scrollTopY; }
    public float scrollW() { return scrollW; }
    public float scrollH() { return scrollH; }
    /**
     * Masking with the mode makes a flag left true by setLeftFloatOpen read false when the sidebar
     * is not floating.
     */
    public boolean isLeftFloatOpen() { return leftSidebarMode == SidebarMode.FLOATING && leftFloatOpen; }
    public boolean isRightFloatOpen() { return rightInspectorMode == SidebarMode.FLOATING && rightFloatOpen; }
    public void setLeftFloatOpen(boolean v) { leftFloatOpen = v; }
    public void setRightFloatOpen(boolean v) { rightFloatOpen = v; }
    /**
     * Null means PINNED. Switching to a different mode closes the float, while setting the same
     * mode keeps its open state.
     */
    public void setLeftSidebarMode(SidebarMode mode) {
        SidebarMode next = mode != null ? mode : SidebarMode.PINNED;
        if (leftSidebarMode != next) {
            leftSidebarMode = next;
            leftFloatOpen = false;
        }
    }
    public void setRightInspectorMode(SidebarMode mode) {
        SidebarMode next = mode != null ? mode : SidebarMode.PINNED;
        if (rightInspectorMode != next) {
            rightInspectorMode = next;
            rightFloatOpen = false;
        }
    }
    public void setSidebarModes(SidebarMode left, SidebarMode right) {
        setLeftSidebarMode(left);
        setRightInspectorMode(right);
    }
    public SidebarMode leftSidebarMode() { return leftSidebarMode; }
    public SidebarMode rightInspectorMode() { return rightInspectorMode; }
    /**
     * A floating sidebar overlays the content, so it takes no width. beginBuild reads this, so a
     * mode change affects the scroll region from the next build.
     */
    public float sidebarOccupiedWidth() {
        return switch (leftSidebarMode) {
            case RAIL -> FleetTokens.SIDEBAR_W_RAIL;
            case FLOATING -> 0f;
            default -> FleetTokens.SIDEBAR_W;
        };
    }
    /**
     * The caller supplies the pinned width; only rail and floating widths are fixed here.
     */
    public float inspectorOccupiedWidth(float pinnedWidth) {
        return switch (rightInspectorMode) {
            case RAIL -> FleetTokens.ASIDE_W_RAIL;
            case FLOATING -> 0f;
            default -> pinnedWidth;
        };
    }

    /**
     * Uses the layer active at call time, so it must be called while the same layer is set as for
     * the matching draw. For body rects the pointer must be inside the scroll region and its y is
     * moved into document space: with scrollY 120, mouseY 300 gives docY 420, which hovers a rect
     * at y 400 with height 40. Edges count as inside, and there is no horizontal scroll.
     */
    public boolean isHovered(float x, float y, float w, float h) {
        if (mouseX < 0 || mouseY < 0) return false;
        if (effectiveLayer(y, h) == LAYER_BODY) {
            if (mouseX < scrollX || mouseX > scrollX + scrollW || mouseY < scrollTopY || mouseY > scrollTopY + scrollH) return false;
            float docX = mouseX;
            float docY = mouseY + scrollY;
            return docX >= x && docX <= x + w && docY >= y && docY <= y + h;
        }
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    public boolean isPressed(float x, float y, float w, float h) {
        return pointerDown && isHovered(x, y, w, h);
    }

    // Body items lying wholly above the top bar's lower edge are treated as fixed chrome.
    private int effectiveLayer(float y, float h) {
        // Example: with the body layer active, an item at y 20 with height 40 ends at 60, so it is
        // drawn and tested unscrolled as chrome and does not extend bodyBottom.
        if (currentLayer == LAYER_BODY && y + h <= 60.5f) return LAYER_CHROME;
        return currentLayer;
    }

    /* ---------- low-level ops ---------- */

    private DrawCmd nextCmd(int type, float x, float y, float w, float h, Color color) {
        // Past the 8192-command capacity no record is added and cmdCount stays put. A spare record
        // is returned, so this never returns null and the last real command is left as it was.
        if (cmdCount >= cmds.length) return overflowCmd;
        DrawCmd c = cmds[cmdCount++];
        // The layer is fixed at record time from the rect, using the same rule as hover and hit
        // tests.
        int layer = effectiveLayer(y, h);
        c.type = type;
        c.layer = layer;
        c.x = x;
        c.y = y;
        c.w = w;
        c.h = h;
        // Clearing the optional fields keeps a reused record from drawing a region, text entry or
        // outline colour left from an earlier frame.
        c.extra = 0;
        // A null colour becomes WHITE; roundRect puts null back afterwards because a null fill
        // means no fill there.
        c.color = color != null ? color : FleetTokens.WHITE;
        c.color2 = null;
        c.region = null;
        c.textEntry = null;
        // Only body commands grow bodyBottom, and the overflow record never reaches this line, so
        // dropped commands do not count.
        if (layer == LAYER_BODY && y + h > bodyBottom) bodyBottom = y + h;
        return c;
    }

    public void fillRect(float x, float y, float w, float h, Color color) {
        // A zero or negative size or a null colour records nothing.
        if (w <= 0 || h <= 0 || color == null) return;
        nextCmd(CMD_RECT, x, y, w, h, color);
    }

    public void strokeRect(float x, float y, float w, float h, float lineWidth, Color color) {
        if (w <= 0 || h <= 0 || lineWidth <= 0 || color == null) return;
        // The width is kept as given; renderLayer rounds it and uses at least 1 px.
        nextCmd(CMD_STROKE, x, y, w, h, color).extra = lineWidth;
    }

    public void roundRect(float x, float y, float w, float h, float radius, Color fill, Color strokeColor) {
        // Only the size is checked; a null fill and a null outline are both allowed, and each is
        // skipped when drawn.
        if (w <= 0 || h <= 0) return;
        DrawCmd c = nextCmd(CMD_ROUND, x, y, w, h, fill);
        // A null fill stays null (no fill, only the outline); nextCmd would make it white.
        c.color = fill;
        c.extra = radius;
        c.color2 = strokeColor;
    }

    public void hLine(float x, float y, float w, Color color) { fillRect(x, y, w, 1, color); }
    public void vLine(float x, float y, float h, Color color) { fillRect(x, y, 1, h, color); }

    public void text(BitmapFont font, String s, float x, float y, Color color) {
        if (s == null || s.isEmpty() || font == null) return;
        // The cached entry supplies the measured width and height used for placement, bodyBottom
        // and clipping.
        FleetTextCache.Entry e = text.entry(font, s);
        DrawCmd c = nextCmd(CMD_TEXT, x, y, e.width, e.height, color);
        c.textEntry = e;
    }

    public void textRight(BitmapFont font, String s, float rightX, float y, Color color) {
        if (s == null || s.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, s);
        // Right-aligned: with rightX 300 and a text width of 84, the text starts at x 216.
        nextCmd(CMD_TEXT, rightX - e.width, y, e.width, e.height, color).textEntry = e;
    }

    public void textCenter(BitmapFont font, String s, float centerX, float y, Color color) {
        if (s == null || s.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, s);
        // Centred horizontally: with centerX 200 and a width of 84, x is 158.
        nextCmd(CMD_TEXT, centerX - e.width / 2f, y, e.width, e.height, color).textEntry = e;
    }

    public void textVCenter(BitmapFont font, String s, float x, float cy, float boxH, Color color) {
        if (s == null || s.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, s);
        // Centred vertically in a box of height boxH whose top is cy: with boxH 40, text height 14
        // and cy 100, y is 113.
        nextCmd(CMD_TEXT, x, (boxH - e.height) * 0.5f + cy, e.width, e.height, color).textEntry = e;
    }

    public void textBoxCenter(BitmapFont font, String s, float x, float y, float boxW, float boxH, Color color) {
        if (s == null || s.isEmpty() || font == null) return;
        FleetTextCache.Entry e = text.entry(font, s);
        // Centred on both axes inside the box whose top-left is x, y.
        nextCmd(CMD_TEXT, (boxW - e.width) * 0.5f + x, (boxH - e.height) * 0.5f + y, e.width, e.height, color)
                .textEntry = e;
    }

    /** Icon looked up in {@link FleetIcons}. {@code size} is the draw edge in pixels. */
    public void icon(String name, float x, float y, float size, Color color) {
        if (name == null || name.isEmpty()) return;
        // size is used for both width and height. When no icon set was given, the region is null;
        // the command is still counted and can grow bodyBottom, but draws nothing.
        DrawCmd c = nextCmd(CMD_ICON, x, y, size, size, color);
        c.region = icons != null ? icons.region(name, size) : null;
    }

    /** paint an already-sized region (eg a decoded avatar thumbnail). */
    public void texture(TextureRegion region, float x, float y, float w, float h, Color color) {
        if (region == null || w <= 0 || h <= 0) return;
        nextCmd(CMD_TEX, x, y, w, h, color).region = region;
    }

    /* ---------- hit testing ---------- */

    public void hit(float x, float y, float w, float h, int kind, String strArg, int intArg) {
        // Same as hit2 with no second string argument.
        hit2(x, y, w, h, kind, strArg, null, intArg);
    }

    public void hit2(float x, float y, float w, float h, int kind, String strArg, String strArg2, int intArg) {
        if (hitCount >= hits.length) return;
        HitBox b = hits[hitCount++];
        b.x = x;
        b.y = y;
        b.w = w;
        b.h = h;
        b.kind = kind;
        b.strArg = strArg;
        b.strArg2 = strArg2;
        b.intArg = intArg;
        // Uses the same layer rule as draw commands, so a box that sits wholly above the top bar
        // while the body layer is active is tested unscrolled.
        b.layer = effectiveLayer(y, h);
    }

    /**
     * Valid indices run from 0 to hitCount() minus one; higher slots still hold boxes from earlier
     * frames.
     */
    public HitBox hitAt(int index) { return hits[index]; }
    public int hitCount() { return hitCount; }

    /** Returns the top-most hit rect containing the point. */
    public HitBox findHit(float px, float py) {
        // Walks from the last recorded box back, so a box recorded later, and so drawn above, wins
        // over earlier ones under the same point.
        for (int i = hitCount - 1; i >= 0; i--) {
            HitBox b = hits[i];
            float checkX = px;
            float checkY = py;
            if (b.layer == LAYER_BODY) {
                // A body box is skipped when the point lies outside the scroll region, so content
                // clipped from view cannot be hit.
                if (px < scrollX || px > scrollX + scrollW || py < scrollTopY || py > scrollTopY + scrollH) continue;
                checkY = py + scrollY;
            }
            // Edges are inclusive, so a point on an edge shared by two boxes goes to the later
            // one.
            if (checkX >= b.x && checkX <= b.x + b.w && checkY >= b.y && checkY <= b.y + b.h) return b;
        }
        return null;
    }

    /* ---------- render ---------- */

    private static void setBatchColor(Batch batch, Color c, float alpha) {
        // Only the alpha channel is scaled; the colour channels are passed unchanged.
        batch.setColor(c.r, c.g, c.b, c.a * alpha);
    }

    /** Chrome, then modal; the body layer is drawn scrolled by {@link FleetScrollPane}. */
    public void render(Batch batch, float offX, float offY, float alpha) {
        renderLayer(batch, LAYER_CHROME, offX, offY, alpha);
        renderLayer(batch, LAYER_MODAL, offX, offY, alpha);
    }

    /** A negative layer renders everything; otherwise only commands authored in that layer. */
    public void renderLayer(Batch batch, int layer, float offX, float offY, float alpha) {
        // Solid rects, strokes and rounded shapes all stretch this one white texture, tinted by
        // the batch colour.
        Texture white = icons.white();
        // Clip bounds come from the scroll region as it stands now, which may differ from the
        // region used when commands were recorded.
        float clipStartY = scrollTopY;
        float clipEndY = scrollTopY + scrollH;
        for (int i = 0; i < cmdCount; i++) {
            DrawCmd c = cmds[i];
            // A negative layer matches every command.
            if (layer >= 0 && c.layer != layer) continue;
            float drawY = c.y;
            float drawH = c.h;
            if (c.layer == LAYER_BODY) {
                float top = c.y - scrollY;
                float bottom = top + c.h;
                // Commands wholly above or below the region are skipped, with half a pixel of
                // tolerance at each edge.
                if (bottom <= clipStartY + 0.5f || top >= clipEndY - 0.5f) continue;
                // Only plain rects are cropped. Example: scrollY 100, clip top 60, rect at y 140
                // with height 50 gives a screen top of 40, so it is cropped to start at screen y
                // 60 with height 30; drawY becomes 160, back in document space like c.y, so the
                // same offY applies.
                if (c.type == CMD_RECT && (top < clipStartY || bottom > clipEndY)) {
                    float clippedTop = Math.max(clipStartY, top);
                    float clippedBottom = Math.min(clipEndY, bottom);
                    drawY = scrollY + clippedTop;
                    drawH = clippedBottom - clippedTop;
                } else if (top < clipStartY - 1f || bottom > clipEndY + 1f) {
                    continue;
                }
            }
            // Position and size are each rounded to whole pixels separately, so a rect's right
            // edge can land one pixel away from x plus the unrounded width.
            float x = Math.round(c.x + offX);
            float y = Math.round(drawY + offY);
            float w = Math.round(c.w);
            float h = Math.round(drawH);
            // The batch's origin is bottom-left, so the top-left y is flipped: with viewH 900, y
            // 100 and h 40, drawBaseline is 760.
            float drawBaseline = viewH - y - h;
            switch (c.type) {
                case CMD_RECT: {
                    setBatchColor(batch, c.color, alpha);
                    batch.draw(white, x, drawBaseline, w, h);
                    break;
                }
                case CMD_STROKE: {
                    // The width is rounded and never drops below 1 px.
                    float sw = Math.max(1, Math.round(c.extra));
                    drawStroke(batch, white, x, drawBaseline, w, h, sw, c.color, alpha);
                    break;
                }
                case CMD_ROUND: {
                    drawRound(batch, white, x, drawBaseline, w, h, c.extra, c.color, c.color2, alpha);
                    break;
                }
                case CMD_ICON:
                case CMD_TEX: {
                    if (c.region != null) {
                        setBatchColor(batch, c.color, alpha);
                        batch.draw(c.region, x, drawBaseline, w, h);
                    }
                    break;
                }
                case CMD_TEXT: {
                    FleetTextCache.Entry te = c.textEntry;
                    // Text gets the flipped top edge rather than drawBaseline.
                    if (te != null) te.draw(batch, x, viewH - y, c.color, alpha);
                    break;
                }
                default:
                    break;
            }
        }
        // Resets the tint so later batch draws outside the canvas are not coloured by the last
        // command.
        batch.setColor(FleetTokens.WHITE);
    }

    private static void drawStroke(Batch b, Texture white, float x, float baseline, float rw, float rh, float sw,
            Color c, float alpha) {
        setBatchColor(b, c, alpha);
        // Top and bottom bars span the full width, and the side bars fit between them, so no pixel
        // is drawn twice under a translucent colour. Example: rw 100, rh 40, sw 2 gives side bars
        // 36 px tall starting at baseline plus 2.
        b.draw(white, x, baseline + rh - sw, rw, sw);
        b.draw(white, x, baseline, rw, sw);
        b.draw(white, x, baseline + sw, sw, rh - sw * 2);
        b.draw(white, x + rw - sw, baseline + sw, sw, rh - sw * 2);
    }

    /** Rounded rect. Radius {@literal >=} 5 without a stroke fills row by row along the corner arc;
     *  otherwise corners are stepped by 0-2 px with an optional 1-px ring stroke. */
    private static void drawRound(Batch b, Texture white, float x, float baseline, float rw, float rh, float radius,
            Color fill, Color stroke, float alpha) {
        boolean hasStroke = stroke != null && stroke.a > 0;
        // The smooth arc path is taken only when there is no visible outline; an outlined shape
        // uses the stepped corners below.
        if (radius >= 5 && (stroke == null || stroke.a <= 0)) {
            // One 1-px row per scanline, inset by the corner circle at that height.
            if (fill == null || !(fill.a > 0)) return;
            setBatchColor(b, fill, alpha);
            // The radius is capped at half the height, so a short shape gets round ends. Example:
            // radius 8, rh 30: row 0 centres at 0.5, dy 7.5, and the inset is round(8 minus
            // sqrt(7.75)) = 5; row 7 has dy 0.5 and an inset of 0.
            float r = Math.min(radius, rh * 0.5f);
            int steps = Math.max(1, Math.round(rh));
            for (int i = 0; i < steps; i++) {
                float dy = 0;
                float y = i + 0.5f;
                if (y < r) dy = r - y;
                else if (y > rh - r) dy = y - (rh - r);
                float inset = 0;
                if (dy > 0) {
                    inset = Math.round(r - (float) Math.sqrt(Math.max(0, r * r - dy * dy)));
                }
                float sliceW = rw - inset * 2f;
                // Rows whose inset meets or passes the middle are skipped, as in very narrow
                // shapes.
                if (sliceW <= 0) continue;
                b.draw(white, x + inset, baseline + i, sliceW, 1);
            }
            return;
        }
        // Stepped corners: a radius of 6 or more cuts 2 px, 2 up to 6 cuts 1 px, and anything
        // smaller gives square corners. Example: radius 4 gives 1 px notches.
        float radiusPx = radius >= 6 ? 2 : radius >= 2 ? 1 : 0;
        if (fill != null && fill.a > 0) {
            setBatchColor(b, fill, alpha);
            if (radiusPx <= 0) {
                b.draw(white, x, baseline, rw, rh);
            } else {
                // The fill is a full-height centre column plus two side strips shortened by
                // radiusPx, leaving an empty radiusPx square at each corner.
                b.draw(white, x + radiusPx, baseline, rw - radiusPx * 2, rh);
                b.draw(white, x, baseline + radiusPx, radiusPx, rh - radiusPx * 2);
                b.draw(white, x + rw - radiusPx, baseline + radiusPx, radiusPx, rh - radiusPx * 2);
            }
        }
        if (hasStroke) {
            setBatchColor(b, stroke, alpha);
            // The 1 px outline edges are shortened by radiusPx at each end; with 2 px corners one
            // diagonal pixel per corner closes the gap between the edges.
            b.draw(white, x + radiusPx, baseline + rh - 1, rw - radiusPx * 2, 1);
            b.draw(white, x + radiusPx, baseline, rw - radiusPx * 2, 1);
            b.draw(white, x, baseline + radiusPx, 1, rh - radiusPx * 2);
            b.draw(white, x + rw - 1, baseline + radiusPx, 1, rh - radiusPx * 2);
            if (radiusPx >= 2) {
                b.draw(white, x + 1, baseline + rh - 2, 1, 1);
                b.draw(white, x + rw - 2, baseline + rh - 2, 1, 1);
                b.draw(white, x + 1, baseline + 1, 1, 1);
                b.draw(white, x + rw - 2, baseline + 1, 1, 1);
            }
        }
    }

}

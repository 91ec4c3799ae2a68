/*
 * Builds the instance HUD art kit from classpath assets. load() reads hud/instance/catalog.json
 * and looks up elements and their states by id. It loads each referenced sprite sheet as a
 * linear-filtered texture and slices it into regions, nine-patches and bubble animations, then
 * parses the icon packer JSON and loads the icon sheet. Every texture created during loading is
 * recorded; on a runtime failure those textures are disposed and the exception rethrown, otherwise
 * they pass to the instance, whose dispose() releases them. After loading, the icon and
 * row-drawable lookups are built lazily and memoized in per-instance maps.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the instance art kit (including the icon atlas sliced via
 * instance-icons-1024.json) from classpath assets at {@code hud/instance/}.
 */
final class InstanceArt {

    /**
     * The bar kit sheet is one column of 768x128 frames. The frame patch has 24 px fixed caps on
     * the left and right, and top and bottom caps of 0, so its whole height stretches.
     */
    private static final int BAR_CAP_LEFT_RIGHT = 24;
    private static final int BAR_COLS = 1;
    private static final int BAR_FRAME_H = 128;
    private static final int BAR_FRAME_W = 768;
    private static final String BAR_KIT_PATH = "hud/v1/bar-kit/idle.png";
    /**
     * Prefix for the catalog, state atlases and icon files; BAR_KIT_PATH is resolved on its own,
     * outside this folder.
     */
    private static final String ROOT = "hud/instance/";

    final TextureRegion bubbleIdle;
    /**
     * Release reuses the press frames in reverse order but takes its own frame durations from the
     * catalog's release state.
     */
    final BubbleAnimation bubblePress;
    final BubbleAnimation bubbleRelease;
    /** logical design size of the bubble art, for layout scaling */
    final float bubbleDesignSize;
    final NinePatch panelBackground;
    /** instance-row 9-slice patch per state: idle, active, closed, press */
    private final Map<String, NinePatch> rowBackgroundsByState;
    final float rowDesignWidth;
    final float rowDesignHeight;
    // Bar frame and HP/MP fills come from the v1 bar-kit sheet.
    final NinePatch barFrame;
    final TextureRegion barHpFill;
    final TextureRegion barMpFill;

    /**
     * Holds icon rectangles in iconTexture pixel space; icon() turns them into regions on demand.
     */
    private final InstanceIcons icons;
    private final Texture iconTexture;
    /**
     * Filled only once load() has fully succeeded, so a failed load never produces an instance
     * owning half a kit.
     */
    private final List<Texture> ownedTextures = new ArrayList<>();
    /**
     * The icon caches also store null for unknown ids, which is why the lookups test containsKey
     * rather than the value.
     */
    private final Map<String, TextureRegion> iconCache = new HashMap<>();
    private final Map<String, TextureRegionDrawable> iconDrawableCache = new HashMap<>();
    /**
     * Keyed by the requested state name, so an unknown state gets its own cached drawable wrapping
     * the idle patch.
     */
    private final Map<String, NinePatchDrawable> rowDrawableCache = new HashMap<>();

    /** Flat per-frame-duration bubble animation. */
    public static final class BubbleAnimation {
        final TextureRegion[] frames;
        final int[] durationsMs;

        public BubbleAnimation(TextureRegion[] frames, int[] durationsMs) {
            this.frames = frames;
            this.durationsMs = durationsMs;
        }

        /**
         * Walks the cumulative durations and returns the first frame whose end lies past
         * elapsedMs. With durations {50, 50, 100}: 0–49 gives 0, 50–99 gives 1, 100–199 gives 2,
         * and 200 or more falls through to the last frame index.
         */
        public int frameAt(long elapsedMs) {
            long cursor = 0L;
            for (int index = 0; index < durationsMs.length; index++) {
                cursor += durationsMs[index];
                if (elapsedMs < cursor) {
                    return index;
                }
            }
            return frames.length - 1; // hold the last frame once the animation has played out
        }

        /**
         * Summed as a long so large per-frame values cannot overflow int; any elapsed time at or
         * above this total makes frameAt return the last frame.
         */
        public long totalDurationMs() {
            long total = 0L;
            for (int ms : durationsMs) {
                total += ms;
            }
            return total;
        }
    }

    private InstanceArt(TextureRegion bubbleIdle,
                        BubbleAnimation bubblePress,
                        BubbleAnimation bubbleRelease,
                        float bubbleDesignSize,
                        NinePatch panelBackground,
                        Map<String, NinePatch> rowBackgroundsByState,
                        float rowDesignWidth,
                        float rowDesignHeight,
                        NinePatch barFrame,
                        TextureRegion barHpFill,
                        TextureRegion barMpFill,
                        InstanceIcons icons,
                        Texture iconTexture) {
        this.bubbleIdle = bubbleIdle;
        this.bubblePress = bubblePress;
        this.bubbleRelease = bubbleRelease;
        this.bubbleDesignSize = bubbleDesignSize;
        this.panelBackground = panelBackground;
        this.rowBackgroundsByState = rowBackgroundsByState;
        this.rowDesignWidth = rowDesignWidth;
        this.rowDesignHeight = rowDesignHeight;
        this.barFrame = barFrame;
        this.barHpFill = barHpFill;
        this.barMpFill = barMpFill;
        this.icons = icons;
        this.iconTexture = iconTexture;
    }

    /**
     * @throws IllegalStateException if the kit is missing from classpath or malformed
     */
    public static InstanceArt load() {
        // Parsed before the try block because no texture exists yet, so a failure here has nothing
        // to release. pixelDensity is later used as an integer divisor for the nine-slice caps.
        JsonValue catalog = new JsonReader().parse(classpathFile(ROOT + "catalog.json"));
        int pixelDensity = catalog.getInt("pixelDensity");
        JsonValue elements = catalog.get("elements");
        // Every texture goes into this list the moment it is created, so the catch block can
        // dispose exactly what was loaded so far.
        List<Texture> textures = new ArrayList<>();
        try {
            JsonValue bubble = findElement(elements, "bubble-instance");
            float bubbleDesign = designWidth(bubble, "logicalSize");
            JsonValue bubbleStates = bubble.get("states");
            JsonValue idle = findState(bubbleStates, "idle");
            Texture bubbleIdleTexture = loadTexture(ROOT + idle.getString("atlas"), textures);
            // The idle bubble uses only the top-left frame of its atlas.
            TextureRegion bubbleIdle = new TextureRegion(bubbleIdleTexture, 0, 0,
                    idle.getInt("frameWidth"), idle.getInt("frameHeight"));
            JsonValue press = findState(bubbleStates, "press");
            BubbleAnimation bubblePress = readAnimation(press, textures);
            // The reversed array shares the press regions and texture, so no extra texture is
            // loaded for the release animation.
            BubbleAnimation bubbleRelease = new BubbleAnimation(reversed(bubblePress.frames),
                    findState(bubbleStates, "release").get("frameDurationsMs").asIntArray());
            JsonValue panel = findElement(elements, "frame-instance-panel");
            Texture panelTexture = loadTexture(ROOT + findState(panel.get("states"), "idle").getString("atlas"), textures);
            JsonValue panelSlice = panel.get("nineSlice");
            // 9-slice caps are divided by the catalog's pixel density.
            NinePatch panelBackground = new NinePatch(new TextureRegion(panelTexture),
                    panelSlice.getInt("left") / pixelDensity,
                    panelSlice.getInt("right") / pixelDensity,
                    panelSlice.getInt("top") / pixelDensity,
                    panelSlice.getInt("bottom") / pixelDensity);
            JsonValue row = findElement(elements, "row-instance");
            float rowDesignWidth = designWidth(row, "logicalSize");
            float rowDesignHeight = designHeight(row, "logicalSize");
            JsonValue rowSlice = row.get("nineSlice");
            // The caps are computed once and shared by all four row-state patches.
            int rowCapLeft = rowSlice.getInt("left") / pixelDensity;
            int rowCapRight = rowSlice.getInt("right") / pixelDensity;
            int rowCapTop = rowSlice.getInt("top") / pixelDensity;
            int rowCapBottom = rowSlice.getInt("bottom") / pixelDensity;
            // One 9-slice per row frame; states live on separate spritesheets.
            Map<String, NinePatch> rowBackgroundsByState = new HashMap<>();
            String[] rowStateIds = {"idle", "active", "closed", "press"};
            for (String stateId : rowStateIds) {
                JsonValue rowState = findState(row.get("states"), stateId);
                Texture stateTexture = loadTexture(ROOT + rowState.getString("atlas"), textures);
                int stateCols = rowState.getInt("cols");
                int stateFrameWidth = rowState.getInt("frameWidth");
                int stateFrameHeight = rowState.getInt("frameHeight");
                // Only the first entry of the state's frames list is used, mapped to a cell of the
                // sheet through its column count.
                TextureRegion stateFrame = gridCell(stateTexture, rowState.get("frames").asIntArray()[0],
                        stateCols, stateFrameWidth, stateFrameHeight);
                rowBackgroundsByState.put(stateId, new NinePatch(stateFrame, rowCapLeft, rowCapRight, rowCapTop, rowCapBottom));
            }
            Texture barKit = loadTexture(BAR_KIT_PATH, textures);
            // With a single column, frame n sits at y = n * 128: frame 0 is the bar frame, 1 the
            // HP fill, and 2 the MP fill.
            TextureRegion barFrameRegion = gridCell(barKit, 0, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);
            NinePatch barFrame = new NinePatch(barFrameRegion, BAR_CAP_LEFT_RIGHT, BAR_CAP_LEFT_RIGHT, 0, 0);
            TextureRegion barHpFill = gridCell(barKit, 1, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);
            TextureRegion barMpFill = gridCell(barKit, 2, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);
            // An IllegalStateException from the icon parser is a RuntimeException, so it also
            // triggers the cleanup below.
            InstanceIcons icons = InstanceIcons.parse(classpathFile(ROOT + "instance-icons-1024.json").readString("UTF-8"));
            Texture iconTexture = loadTexture(ROOT + "instance-icons-1024.png", textures);
            InstanceArt art = new InstanceArt(bubbleIdle, bubblePress, bubbleRelease, bubbleDesign,
                    panelBackground, rowBackgroundsByState, rowDesignWidth, rowDesignHeight, barFrame, barHpFill, barMpFill, icons, iconTexture);
            // Ownership of the textures passes to the instance only after construction succeeds.
            art.ownedTextures.addAll(textures);
            return art;
        } catch (RuntimeException e) {
            for (Texture texture : textures) {
                texture.dispose();
            }
            throw e;
        }
    }

    private static FileHandle classpathFile(String path) {
        FileHandle file = Gdx.files.classpath(path);
        // Checks existence up front so a missing asset fails with a message naming its path,
        // instead of failing later inside the texture or JSON loader.
        if (!file.exists()) {
            throw new IllegalStateException(path + " missing from classpath");
        }
        return file;
    }

    private static Texture loadTexture(String path, List<Texture> registry) {
        Texture texture = new Texture(classpathFile(path));
        // Uses linear filtering for both minification and magnification so the art scales smoothly
        // when laid out at sizes other than its design size.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Registered immediately after creation so any later failure in load() still disposes this
        // texture.
        registry.add(texture);
        return texture;
    }

    private static float designWidth(JsonValue owner, String sizeKey) {
        return owner.get(sizeKey).getFloat("width");
    }

    private static float designHeight(JsonValue owner, String sizeKey) {
        return owner.get(sizeKey).getFloat("height");
    }

    private static JsonValue findElement(JsonValue elements, String id) {
        for (JsonValue entry = elements.child; entry != null; entry = entry.next) {
            // The null default skips entries without an id instead of throwing. With duplicate
            // ids, the first match in catalog order wins.
            if (id.equals(entry.getString("id", null))) {
                return entry;
            }
        }
        throw new IllegalStateException("hud/instance/catalog.json: missing element \"" + id + "\"");
    }

    private static JsonValue findState(JsonValue states, String id) {
        for (JsonValue entry = states.child; entry != null; entry = entry.next) {
            if (id.equals(entry.getString("id", null))) {
                return entry;
            }
        }
        throw new IllegalStateException("hud/instance/catalog.json: missing state \"" + id + "\"");
    }

    /** Frame {@code frameIndex} of a grid-aligned spritesheet. */
    private static TextureRegion gridCell(Texture texture, int frameIndex, int cols,
                                          int frameWidth, int frameHeight) {
        // Cells are indexed row-major from the top-left. Index 5 with 3 columns gives col 2 and
        // row 1, so the region starts at (2 * frameWidth, frameHeight). cols must be non-zero, or
        // the modulo throws.
        int col = frameIndex % cols;
        int row = frameIndex / cols;
        return new TextureRegion(texture, col * frameWidth, row * frameHeight, frameWidth, frameHeight);
    }

    private static BubbleAnimation readAnimation(JsonValue state, List<Texture> registry) {
        Texture texture = loadTexture(ROOT + state.getString("atlas"), registry);
        return new BubbleAnimation(
                sliceGrid(texture, state.getInt("rows"), state.getInt("cols"),
                        state.getInt("frameWidth"), state.getInt("frameHeight")),
                state.get("frameDurationsMs").asIntArray());
    }

    private static TextureRegion[] reversed(TextureRegion[] frames) {
        TextureRegion[] out = new TextureRegion[frames.length];
        for (int i = 0; i < frames.length; i++) {
            out[i] = frames[frames.length - 1 - i];
        }
        return out;
    }

    private static TextureRegion[] sliceGrid(Texture texture, int rows, int cols,
                                             int frameWidth, int frameHeight) {
        // Produces rows * cols frames in row-major order, which readAnimation pairs index by index
        // with frameDurationsMs.
        TextureRegion[] frames = new TextureRegion[rows * cols];
        for (int index = 0; index < frames.length; index++) {
            frames[index] = gridCell(texture, index, cols, frameWidth, frameHeight);
        }
        return frames;
    }

    /**
     * Releases every texture the load created, including the bar kit and icon sheet. Regions,
     * patches and cached drawables still reference these textures afterwards.
     */
    public void dispose() {
        for (Texture texture : ownedTextures) {
            texture.dispose();
        }
    }

    /** Cached icon region by id, or null if the id is unknown. */
    public TextureRegion icon(String id) {
        // A cached null means the id was already looked up and not found, so the icon parser is
        // not consulted again.
        if (iconCache.containsKey(id)) {
            return iconCache.get(id);
        }
        InstanceIcons.Region region = icons.region(id);
        TextureRegion result = region == null ? null
                : new TextureRegion(iconTexture, region.x, region.y, region.w, region.h);
        iconCache.put(id, result);
        return result;
    }

    public TextureRegionDrawable iconDrawable(String id) {
        if (iconDrawableCache.containsKey(id)) {
            return iconDrawableCache.get(id);
        }
        TextureRegion region = icon(id);
        // Wraps the cached region, so icon() and iconDrawable() hand out the same region object
        // for an id.
        TextureRegionDrawable drawable = region == null ? null : new TextureRegionDrawable(region);
        iconDrawableCache.put(id, drawable);
        return drawable;
    }

    /** 9-slice row background patch for a row state; falls back to idle. */
    public NinePatch rowBackground(String state) {
        NinePatch patch = rowBackgroundsByState.get(state);
        // load() always fills all four states, so the idle fallback exists and this never returns
        // null for an instance built by load().
        return patch != null ? patch : rowBackgroundsByState.get("idle");
    }

    /** Cached {@link NinePatchDrawable} for a row state. */
    public NinePatchDrawable rowDrawable(String state) {
        // A plain null check is enough here because rowBackground never yields null after a
        // successful load, so a null from the map only means "not built yet".
        NinePatchDrawable cached = rowDrawableCache.get(state);
        if (cached == null) {
            cached = new NinePatchDrawable(rowBackground(state));
            rowDrawableCache.put(state, cached);
        }
        return cached;
    }
}

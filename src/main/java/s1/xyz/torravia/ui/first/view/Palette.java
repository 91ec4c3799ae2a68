package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;

/** Colours of the first-run screens: light text on a dark backdrop, amber for action and focus. */
public final class Palette {

    /**
     * Given as RGBA8888 ints: the last byte is alpha, FF being opaque.
     */
    public static final Color AMBER = new Color(0xF5A623FF);
    public static final Color AMBER_HOVER = new Color(0xFFBC4AFF);
    public static final Color AMBER_PRESSED = new Color(0xD48A0CFF);
    /** Translucent white panels over the backdrop. */
    public static final Color GLASS = new Color(1f, 1f, 1f, 0.10f);
    public static final Color GLASS_HOVER = new Color(1f, 1f, 1f, 0.16f);
    public static final Color GLASS_PRESSED = new Color(1f, 1f, 1f, 0.24f);
    public static final Color DIVIDER = new Color(1f, 1f, 1f, 0.30f);
    public static final Color TEXT = new Color(0xF4F4F4FF);
    public static final Color SOFT = new Color(0xC4C8CEFF);
    /** Dark text on amber faces. */
    public static final Color INK = new Color(0x1B1B1FFF);
    /**
     * A libGDX Color is mutable, so changing one of these shared instances changes it for every
     * user.
     */
    public static final Color SELECTION = new Color(0.96f, 0.65f, 0.14f, 0.35f);

    private Palette() {
    }
}

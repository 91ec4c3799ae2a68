package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours of the first-run screens: amber actions with dark ink on them, light text on translucent
 * glass. Hover and pressed states step lighter and darker.
 */
public final class Palette {
    public static final Color AMBER = new Color(0xF2A93BFF);
    public static final Color AMBER_HOVER = new Color(0xF7BE63FF);
    public static final Color AMBER_PRESSED = new Color(0xD18A1FFF);
    public static final Color INK = new Color(0x1B1408FF);
    public static final Color TEXT = new Color(0xF5F1E8FF);
    public static final Color SOFT = new Color(0xC9C2B4FF);
    public static final Color GLASS = new Color(0xFFFFFF1F);
    public static final Color GLASS_HOVER = new Color(0xFFFFFF33);
    public static final Color GLASS_PRESSED = new Color(0xFFFFFF14);
    public static final Color DIVIDER = new Color(0xFFFFFF40);
    public static final Color SELECTION = new Color(0xF2A93B66);

    private Palette() {
    }
}

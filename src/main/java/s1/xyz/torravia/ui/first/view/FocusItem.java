package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * One focusable control on the first-time screens: what keyboard focus needs to know about it.
 */
public interface FocusItem {

    /**
     * Gives or takes keyboard focus. The control draws the ring itself.
     *
     * @param ring whether to show the focus ring
     */
    void setFocused(boolean focused, boolean ring);

    /** Fires the control. */
    void activate();

    /**
     * The scene actor for this control, which may be the control itself.
     */
    Actor actor();

    /** Whether this control is a text field that takes keyboard input. */
    default boolean isTextField() {
        // Controls are not text fields unless they override this.
        return false;
    }
}

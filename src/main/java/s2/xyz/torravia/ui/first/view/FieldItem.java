/*
 * Builds the username and password text fields and wraps each TextField as a focus item. Both
 * builders start from the styled field made by create, then add a length cap, a per-character
 * filter and a change listener. activate runs the onEnter callback. setFocused moves the stage's
 * keyboard focus instead of drawing a ring, because the style switches to the ringed background
 * while the field has focus.
 */
package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.CredentialFilter;

/**
 * A focusable text-entry field: a {@link TextField} on a glass panel that gains an accent ring
 * while it has keyboard focus.
 */
public final class FieldItem implements FocusItem {

    private static final float HEIGHT = 52f;
    private static final float RADIUS = 10f;

    private final TextField field;
    private final Runnable onEnter;

    private FieldItem(TextField field, Runnable onEnter) {
        this.field = field;
        this.onEnter = onEnter;
    }

    public static float height() {
        return HEIGHT;
    }

    public TextField field() {
        return field;
    }

    public String text() {
        return field.getText();
    }

    public void setText(String value) {
        field.setText(value);
        // Puts the cursor after the last character; value must not be null because its length is
        // read.
        field.setCursorPosition(value.length());
    }

    /** The shared style: a glass panel, with an amber ring over it while focused. */
    private static TextField create(Theme theme, boolean password, String text) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = theme.font(UiFonts.Face.BE_VIETNAM_REGULAR, 17f);
        style.fontColor = Palette.TEXT;
        style.cursor = theme.solid(Palette.TEXT, 1.5f, 20f);
        style.selection = theme.solid(Palette.SELECTION, 0f, 0f);
        // The unfocused background is a Layered with no outline, so only the glass panel is drawn.
        style.background = padded(new Layered(theme.fill(Palette.GLASS, RADIUS), null));
        style.focusedBackground = padded(
                new Layered(theme.fill(Palette.GLASS, RADIUS), theme.ring(Palette.AMBER, RADIUS, 2f)));

        TextField field = new TextField(text, style);
        // Stops the TextField from moving between text fields on Tab by itself, which leaves focus
        // movement to the owner of the focus items.
        field.setFocusTraversal(false);
        field.setAlignment(Align.left);
        return field;
    }

    /** Insets the text from the panel's edges. */
    private static Drawable padded(BaseDrawable drawable) {
        // Insets the text 16 px from each side and 8 px from the top and bottom; the drawable
        // passed in is changed and returned.
        drawable.setLeftWidth(16);
        drawable.setRightWidth(16);
        drawable.setTopHeight(8);
        drawable.setBottomHeight(8);
        return drawable;
    }

    // ── builders ──

    /** The username field: at most 20 characters, filtered through {@link CredentialFilter}. */
    public static FieldItem username(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField field = create(theme, false, "");
        field.setMaxLength(20);
        // The per-character filter checks each keystroke, and the change listener below also
        // re-checks the whole text with CredentialFilter.user.
        field.setTextFieldFilter((fieldRef, c) -> CredentialFilter.userChar(c));
        field.addListener(new ChangeListener() {
            // guard makes the listener ignore any change event raised while it is rewriting the
            // text itself.
            private boolean guard;
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (guard) return;
                String filtered = CredentialFilter.user(field.getText());
                if (!filtered.equals(field.getText())) {
                    guard = true;
                    // Clamps the cursor to the filtered length: if filtering shrinks a 4-character
                    // text with the cursor at 4 down to 3 characters, the cursor lands at 3.
                    int pos = Math.min(field.getCursorPosition(), filtered.length());
                    field.setText(filtered);
                    field.setCursorPosition(pos);
                    guard = false;
                }
                // onEdited runs after every change, whether or not filtering altered the text;
                // null means no callback.
                if (onEdited != null) {
                    onEdited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    /** The password field: masked, at most 50 characters, filtered through {@link CredentialFilter}. */
    public static FieldItem password(Theme theme, Runnable onEnter, Runnable onEdited) {
        TextField field = create(theme, true, "");
        field.setMaxLength(50);
        field.setTextFieldFilter((fieldRef, c) -> CredentialFilter.passwordChar(c));
        field.setPasswordMode(true);
        field.setPasswordCharacter('\u2022');
        // Unlike the username field, the password text is not filtered again as a whole here; the
        // listener only reports the edit.
        field.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (onEdited != null) {
                    onEdited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    /**
     * With no onEnter, activating the field does nothing.
     */
    @Override public void activate() {
        if (onEnter != null) {
            onEnter.run();
        }
    }

    @Override public Actor actor() {
        return field;
    }

    @Override public boolean isTextField() {
        return true;
    }

    /** Hands keyboard focus to the field, or takes it back if the field still holds it. */
    @Override public void setFocused(boolean focused, boolean showRing) {
        Stage stage = field.getStage();
        // A field not yet added to a stage ignores focus changes; showRing is unused because the
        // focused style draws the ring.
        if (stage == null) return;
        if (focused) {
            stage.setKeyboardFocus(field);
        } else if (stage.getKeyboardFocus() == field) {
            stage.setKeyboardFocus(null);
        }
    }

    /** Composite drawable: base panel under an optional accent ring. */
    public static final class Layered extends BaseDrawable {
        private final Drawable face;
        private final Drawable outline;

        public Layered(Drawable face, Drawable outline) {
            this.face = face;
            this.outline = outline;
        }

        @Override public void draw(Batch batch, float x, float y, float width, float height) {
            face.draw(batch, x, y, width, height);
            if (outline != null) {
                outline.draw(batch, x, y, width, height);
            }
        }
    }
}

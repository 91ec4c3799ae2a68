/*
 * Builds the username and password text fields of the first-run forms and wraps each in a focus
 * item. Both share one style from create(): a glass background that gains an amber outline when
 * focused, with 16 by 8 pixel insets. Each factory caps the length, filters typed characters
 * through CredentialFilter and runs an optional edit callback on each change, while activate()
 * runs the enter callback. setFocused moves the stage keyboard focus, so focus follows this item's
 * owner rather than the field's own tab traversal.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.CredentialFilter;

public final class FieldItem implements FocusItem {
    private static final float HEIGHT = 52.0f;
    private static final float RADIUS = 10.0f;
    private final TextField field;
    /**
     * Run by activate(); when null, activate() does nothing.
     */
    private final Runnable onEnter;

    /**
     * Draws a face with an optional outline over it; the outline is drawn second so the fill does
     * not cover it.
     */
    public static final class Layered extends BaseDrawable {
        private final Drawable face;
        private final Drawable outline;

        public Layered(Drawable face, Drawable outline) {
            this.face = face;
            this.outline = outline;
        }

        @Override // com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable, com.badlogic.gdx.scenes.scene2d.utils.Drawable
        public void draw(Batch batch, float x, float y, float width, float height) {
            this.face.draw(batch, x, y, width, height);
            Drawable drawable = this.outline;
            if (drawable != null) {
                drawable.draw(batch, x, y, width, height);
            }
        }
    }

    private FieldItem(TextField field, Runnable onEnter) {
        this.field = field;
        this.onEnter = onEnter;
    }

    /**
     * Adapters with the TextFieldFilter shape for use as method references; the field argument is
     * ignored.
     */
    private static final boolean isUsernameChar(TextField field, char c) {
        return CredentialFilter.userChar(c);
    }

    private static final boolean isPasswordChar(TextField field, char c) {
        return CredentialFilter.passwordChar(c);
    }

    private static final TextField create(Theme theme, boolean password, String text) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = theme.font(UiFonts.Face.BE_VIETNAM_REGULAR, 17.0f);
        style.fontColor = Palette.TEXT;
        style.cursor = theme.solid(Palette.TEXT, 1.5f, 20.0f);
        style.selection = theme.solid(Palette.SELECTION, 0.0f, 0.0f);
        // The unfocused background has no outline and the focused one adds a 2-pixel amber ring
        // over the same fill, so focus changes only the border.
        style.background = padded(new Layered(theme.fill(Palette.GLASS, 10.0f), null));
        style.focusedBackground = padded(new Layered(theme.fill(Palette.GLASS, 10.0f), theme.ring(Palette.AMBER, 10.0f, 2.0f)));
        TextField field = new TextField(text, style);
        // Turns off the TextField's built-in Tab traversal, leaving movement between items to
        // whoever calls setFocused.
        field.setFocusTraversal(false);
        field.setAlignment(Align.left);
        return field;
    }

    public static final float height() {
        return HEIGHT;
    }

    /**
     * Insets keep text 16 pixels from the sides and 8 from top and bottom; the drawable is changed
     * in place and returned.
     */
    private static final Drawable padded(BaseDrawable drawable) {
        drawable.setLeftWidth(16.0f);
        drawable.setRightWidth(16.0f);
        drawable.setTopHeight(8.0f);
        drawable.setBottomHeight(8.0f);
        return drawable;
    }

    public static final FieldItem password(Theme theme, final Runnable onEnter, final Runnable onEdited) {
        final TextField field = create(theme, true, "");
        // Password: at most 50 characters, each passed through the password filter, shown as
        // bullets.
        field.setMaxLength(50);
        field.setTextFieldFilter(FieldItem::isPasswordChar);
        field.setPasswordMode(true);
        field.setPasswordCharacter('\u2022');
        // Only notifies; unlike the username field, the text is not normalized after a change.
        field.addListener(new ChangeListener() {
            @Override // com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                Runnable edited = onEdited;
                if (edited != null) {
                    edited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    public static final FieldItem username(Theme theme, final Runnable onEnter, final Runnable onEdited) {
        final TextField field = create(theme, false, "");
        // Username: at most 20 characters, filtered per typed character and then normalized as a
        // whole string after each change.
        field.setMaxLength(20);
        field.setTextFieldFilter(FieldItem::isUsernameChar);
        field.addListener(new ChangeListener() {
            // Guards against re-entry while the filtered text is written back.
            private boolean fixing;

            @Override // com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                TextField textField = field;
                if (this.fixing) {
                    return;
                }
                // Rewrites the text only when normalization changed it, keeping the cursor in
                // place but no further than the new end: a cursor at 8 with a 6-character result
                // ends at 6.
                String fixed = CredentialFilter.user(textField.getText());
                if (!fixed.equals(textField.getText())) {
                    this.fixing = true;
                    int position = Math.min(textField.getCursorPosition(), fixed.length());
                    textField.setText(fixed);
                    textField.setCursorPosition(position);
                    this.fixing = false;
                }
                // Runs after any rewrite, so the callback sees the normalized text.
                Runnable edited = onEdited;
                if (edited != null) {
                    edited.run();
                }
            }
        });
        return new FieldItem(field, onEnter);
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void activate() {
        Runnable runnable = this.onEnter;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public Actor actor() {
        return this.field;
    }

    public final TextField field() {
        return this.field;
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public boolean isTextField() {
        return true;
    }

    @Override // s1.xyz.torravia.ui.first.view.FocusItem
    public void setFocused(boolean focused, boolean showRing) {
        // A field not yet on a stage ignores focus changes, and the showRing argument is never
        // used.
        Stage stage = this.field.getStage();
        if (stage == null) {
            return;
        }
        // Giving focus takes the stage keyboard focus; losing it clears the stage focus only if
        // this field still holds it, so a field that has already taken focus keeps it.
        if (focused) {
            stage.setKeyboardFocus(this.field);
        } else if (stage.getKeyboardFocus() == this.field) {
            stage.setKeyboardFocus(null);
        }
    }

    public final void setText(String text) {
        this.field.setText(text);
        // Moves the cursor after the new text so further typing appends.
        this.field.setCursorPosition(text.length());
    }

    public final String text() {
        return this.field.getText();
    }
}

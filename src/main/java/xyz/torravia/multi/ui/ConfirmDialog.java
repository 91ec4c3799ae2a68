/*
 * Builds a fixed-size panel that asks whether to close one session. refresh caches the target slot
 * and card plus the title and body strings, and draw paints the panel from those cached values
 * before drawing its two child buttons. Each button keeps its own pressed flag. On a release
 * inside its bounds, a button calls one method on the shared ManagerFlow and then the
 * onFlowChanged callback. The dialog and both buttons measure text with one shared GlyphLayout, so
 * each measurement is taken right before the draw that uses it.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import xyz.torravia.multi.ui.InstanceFonts.Weight;

/** 会话关闭确认弹窗。手动布局：图标 + 标题、目标摘要框、说明、Huỷ / Đóng phiên。 */
final class ConfirmDialog extends Group {

    /**
     * Horizontal margin on both sides; the content width is the dialog width minus twice this.
     */
    private static final float PAD_X = 14f;
    private static final float BTN_Y = 12f;
    /**
     * Both buttons are this wide. The second starts at PAD_X + 142 + 8 = 164, so the pair spans
     * 292 units from the left margin.
     */
    private static final float BTN_WIDTH = 142f;
    private static final float BTN_GAP = 8f;
    private static final Color TARGET_BOX_FILL = new Color(0x1E0D06FF);
    private static final Color TARGET_BOX_BORDER = new Color(0x6E3A1EFF);
    private static final Color DANGER_BORDER = new Color(0xE0583FFF);

    private final InstanceArt instanceArt;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final ManagerFlow flow;
    private final Runnable onFlowChanged;
    private final GlyphLayout layout = new GlyphLayout();

    private final Drawable background;
    private final CancelButton cancelButton;
    private final DangerConfirmButton confirmButton;

    /**
     * Zero means no target; refresh resets slot and card to this state for any slot at or below
     * zero.
     */
    private int slot;
    private SessionCardModel card;
    /**
     * These strings stay empty until the first refresh with a positive slot, and clearing the
     * target does not reset them.
     */
    private String titleText = "";
    private String bodyText = "";

    public ConfirmDialog(InstanceArt instanceArt, SessionArt sessionArt, InstanceFonts fonts,
        ManagerFlow flow, Runnable onFlowChanged) {
        this.instanceArt = instanceArt;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.flow = flow;
        this.onFlowChanged = onFlowChanged;
        this.background = sessionArt.cardDrawable("offline");
        setSize(SessionViewStyle.CONFIRM_WIDTH, SessionViewStyle.CONFIRM_HEIGHT);

        // Returning true marks the press as handled and makes this listener the touch focus for
        // that pointer.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        cancelButton = new CancelButton();
        cancelButton.setPosition(PAD_X, BTN_Y);
        addActor(cancelButton);
        confirmButton = new DangerConfirmButton();
        confirmButton.setPosition(PAD_X + BTN_WIDTH + BTN_GAP, BTN_Y);
        addActor(confirmButton);
    }

    /**
     * Rebuilds the title and body only when the slot or the card reference changes. Example:
     * refresh(2, a) followed by refresh(2, a) skips the text calls, while refresh(2, b) reruns
     * them.
     */
    public void refresh(int slot, SessionCardModel card) {
        if (slot <= 0) {
            this.slot = 0;
            this.card = null;
            return;
        }
        // The comparison is by reference, so an equal but distinct card object still rebuilds.
        // After a clear, any positive slot rebuilds.
        if (this.slot == slot && this.card == card) return;
        this.slot = slot;
        this.card = card;
        this.titleText = SessionUiText.confirmTitle(slot);
        this.bodyText = SessionUiText.confirmBody(slot, card);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With a transform the batch is already in local coordinates, so the body is drawn at 0,0.
        // Without one, the body is offset by the dialog position and super.draw draws the children
        // at that offset. In both paths the body goes first, so the buttons paint over it.
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawDialogBody(batch, 0, 0, parentAlpha);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawDialogBody(batch, getX(), getY(), parentAlpha);
            super.draw(batch, parentAlpha);
        }
    }

    private void drawDialogBody(Batch batch, float dx, float dy, float alpha) {
        float width = getWidth();
        float height = getHeight();
        float contentW = width - PAD_X * 2f;
        batch.setColor(1f, 1f, 1f, alpha);
        background.draw(batch, dx, dy, width, height);

        // The layout runs downward from 12 units under the top edge: a 16-unit icon row, an 8-unit
        // gap, the 22-unit summary box, and then the body 9 units below the box.
        float titleTop = dy + height - 12f;
        TextureRegion alert = instanceArt.icon("alert");
        if (alert != null) batch.draw(alert, dx + PAD_X, titleTop - 16f, 16f, 16f);
        BitmapFont titleFont = fonts.font(Weight.BOLD, 14);
        titleFont.setColor(SessionViewStyle.COLOR_GOLD_TITLE.r, SessionViewStyle.COLOR_GOLD_TITLE.g,
            SessionViewStyle.COLOR_GOLD_TITLE.b, alpha);
        layout.setText(titleFont, titleText);
        // The title starts after the 16-unit icon and a 6-unit gap. Its top is lowered by half the
        // spare height of the icon row, so a 10-unit-tall title is drawn 3 units below titleTop.
        titleFont.draw(batch, titleText, dx + PAD_X + 16f + 6f, titleTop - (16f - layout.height) * 0.5f);

        float boxH = 22f;
        float boxY = titleTop - 16f - 8f - boxH;
        sessionArt.drawBorderedBox(batch, TARGET_BOX_FILL, TARGET_BOX_BORDER, 1f,
            dx + PAD_X, boxY, contentW, boxH, alpha);
        if (card != null) {
            TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(card.state));
            if (pip != null) {
                batch.setColor(1f, 1f, 1f, alpha);
                // Because (22 - 7) / 2 = 7.5, this offset centres the 7-unit pip vertically in the
                // box.
                batch.draw(pip, dx + PAD_X + 7f, boxY + 7.5f, 7f, 7f);
            }
            // Text starts past the 7-unit inset, the 7-unit pip and a 6-unit gap, and it ends 8
            // units before the box's right side.
            float textLeft = dx + PAD_X + 7f + 7f + 6f;
            float textRight = dx + PAD_X + contentW - 8f;
            BitmapFont nameFont = fonts.font(Weight.BOLD, 11);
            nameFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
                SessionViewStyle.COLOR_CREAM_TEXT.b, alpha);
            layout.setText(nameFont, card.title);
            // The name keeps its natural width up to 60 percent of the text span, and the subtitle
            // gets what remains after a 10-unit gap. Example: a 200-unit span caps the name at
            // 120, leaving the subtitle 70.
            float nameW = Math.min(layout.width, (textRight - textLeft) * 0.6f);
            // Adding the measured text height to the box height and halving gives the text top
            // that centres the cap height in the box.
            EllipsisText.draw(nameFont, batch, card.title, textLeft,
                boxY + (boxH + layout.height) * 0.5f, nameW, Align.left);
            BitmapFont subFont = fonts.font(Weight.REGULAR, 10);
            subFont.setColor(SessionViewStyle.COLOR_WARM_SAND.r, SessionViewStyle.COLOR_WARM_SAND.g,
                SessionViewStyle.COLOR_WARM_SAND.b, alpha);
            float subX = textLeft + nameW + 10f;
            // The subtitle is centred with the font's cap height because layout still holds the
            // name measurement.
            EllipsisText.draw(subFont, batch, card.cardSubtitle, subX,
                boxY + (boxH + subFont.getCapHeight()) * 0.5f, textRight - subX, Align.right);
        }

        BitmapFont bodyFont = fonts.font(Weight.REGULAR, 10);
        bodyFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
            SessionViewStyle.COLOR_CREAM_TEXT.b, alpha);
        // The body wraps at the content width and gets no ellipsis.
        bodyFont.draw(batch, bodyText, dx + PAD_X, boxY - 9f, contentW, Align.left, true);
        // Leaves the batch with a white tint at the current alpha for the children drawn next.
        batch.setColor(1f, 1f, 1f, alpha);
    }

    /**
     * Draws a secondary nine-patch whose state follows the pressed flag, with a centred label. A
     * release inside its bounds calls cancelClose and then onFlowChanged.
     */
    public final class CancelButton extends Actor {
        private boolean pressed;

        public CancelButton() {
            setSize(BTN_WIDTH, SessionViewStyle.CONFIRM_BUTTON_HEIGHT);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    // Stopping the event keeps the press from propagating to the dialog's listener
                    // and other ancestors.
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Release coordinates are local, so letting go after dragging off the button
                    // does nothing. pressed is cleared either way.
                    boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside) {
                        flow.cancelClose();
                        // onFlowChanged runs only after the flow method, never on its own.
                        onFlowChanged.run();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            String state = SessionViewStyle.squareButtonState(false, pressed);
            NinePatchDrawable drawable = ConfirmDialog.this.sessionArt.wideSecondaryButtonDrawable(state);
            batch.setColor(1f, 1f, 1f, parentAlpha);
            drawable.draw(batch, getX(), getY(), getWidth(), getHeight());
            BitmapFont labelFont = fonts.font(Weight.BOLD, 11);
            labelFont.setColor(SessionViewStyle.COLOR_CREAM_TEXT.r, SessionViewStyle.COLOR_CREAM_TEXT.g,
                SessionViewStyle.COLOR_CREAM_TEXT.b, parentAlpha);
            layout.setText(labelFont, "Huỷ");
            // The label is centred horizontally by its measured width and vertically by its
            // measured height.
            labelFont.draw(batch, "Huỷ", getX() + (getWidth() - layout.width) * 0.5f,
                getY() + (getHeight() + layout.height) * 0.5f);
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }

    /**
     * Draws a danger-styled button and, on a release inside its bounds, calls confirmClose and
     * then onFlowChanged.
     */
    public final class DangerConfirmButton extends Actor {
        private boolean pressed;

        public DangerConfirmButton() {
            setSize(BTN_WIDTH, SessionViewStyle.CONFIRM_BUTTON_HEIGHT);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside) {
                        flow.confirmClose();
                        onFlowChanged.run();
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The fill switches to the press colour while the button is held.
            Color fill = pressed ? SessionViewStyle.COLOR_DANGER_PRESS : SessionViewStyle.COLOR_DANGER_FILL;
            sessionArt.drawBorderedBox(batch, fill, DANGER_BORDER, 1.2f,
                getX(), getY(), getWidth(), getHeight(), parentAlpha);
            // The button is drawn in three layers: a bordered box, the banner drawable stretched
            // over it, and a solid fill inset 2 units on each side painted over the banner. Only a
            // 2-unit rim of the lower layers stays visible.
            sessionArt.alertBannerDrawable("alert").draw(batch, getX(), getY(), getWidth(), getHeight());
            sessionArt.drawSolidRect(batch, fill, getX() + 2f, getY() + 2f,
                getWidth() - 4f, getHeight() - 4f, parentAlpha);
            BitmapFont labelFont = fonts.font(Weight.BOLD, 11);
            labelFont.setColor(SessionViewStyle.COLOR_DANGER_TEXT.r, SessionViewStyle.COLOR_DANGER_TEXT.g,
                SessionViewStyle.COLOR_DANGER_TEXT.b, parentAlpha);
            String label = "Đóng phiên";
            layout.setText(labelFont, label);
            labelFont.draw(batch, label, getX() + (getWidth() - layout.width) * 0.5f,
                getY() + (getHeight() + layout.height) * 0.5f);
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }
}

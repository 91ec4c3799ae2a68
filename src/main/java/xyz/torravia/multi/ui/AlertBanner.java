/*
 * Shows one session alert as a fixed-size banner: a nine-patch background chosen by the alert
 * kind, an icon, a bold title and a detail line, and two buttons laid out from the right edge.
 * setAlert sets the banner's visibility and the switch button's visibility. draw paints the body
 * first and then the child buttons. Releasing inside the switch button passes the current alert to
 * the SwitchHandler, and releasing inside the dismiss button passes it to SessionAlerts.dismiss.
 * Both buttons read the banner's alert field at release time, so they act on whatever alert is set
 * at that moment.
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

final class AlertBanner extends Group {
    /**
     * Called with the alert on show when the switch button is released inside its bounds.
     */
    public interface SwitchHandler {
        void onSwitch(SessionAlerts.Alert alert);
    }

    /**
     * Horizontal gap between the switch button and the 22-pixel dismiss button to its right.
     */
    private static final float BTN_GAP = 4f;
    private static final float SWITCH_BTN_WIDTH = 82f;
    private static final float BTN_Y = 10f;
    private static final float PAD_RIGHT = 8f;
    /**
     * Text starts at 33, after the icon drawn at x + 9 with width ICON_SIZE (9 + 16 = 25), which
     * leaves an 8-pixel gap.
     */
    private static final float TEXT_X = 33f;
    private static final float ICON_SIZE = 16f;

    private final InstanceArt instanceArt;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    private final SessionAlerts alerts;
    private final SwitchHandler switchHandler;
    /**
     * Shared with the inner button classes, which use it to measure the switch label for centring.
     */
    private final GlyphLayout layout = new GlyphLayout();
    private final BannerSwitchButton switchButton;
    private final BannerDismissButton dismissButton;

    /**
     * A null alert hides the banner and makes draw and both button releases do nothing.
     */
    private SessionAlerts.Alert alert;

    public AlertBanner(
            InstanceArt instanceArt,
            SessionArt sessionArt,
            InstanceFonts fonts,
            SessionAlerts alerts,
            SwitchHandler switchHandler
    ) {
        this.instanceArt = instanceArt;
        this.sessionArt = sessionArt;
        this.fonts = fonts;
        this.alerts = alerts;
        this.switchHandler = switchHandler;
        setSize(SessionViewStyle.ALERT_WIDTH, SessionViewStyle.ALERT_HEIGHT);
        // Returning true marks every touch-down on the banner as handled, so the stage reports it
        // consumed and the banner keeps touch focus for that gesture.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        switchButton = new BannerSwitchButton();
        // Gives ALERT_WIDTH - 8 - 22 - 4 - 82 = ALERT_WIDTH - 116. The 22 is the dismiss button's
        // size, so the dismiss button ends PAD_RIGHT from the right edge.
        switchButton.setPosition(SessionViewStyle.ALERT_WIDTH - PAD_RIGHT - 22f - BTN_GAP - SWITCH_BTN_WIDTH, BTN_Y);
        addActor(switchButton);
        dismissButton = new BannerDismissButton();
        dismissButton.setPosition(SessionViewStyle.ALERT_WIDTH - PAD_RIGHT - 22f, BTN_Y);
        addActor(dismissButton);
    }

    public void setAlert(SessionAlerts.Alert alert) {
        this.alert = alert;
        // The dismiss button is not toggled here, so it shows whenever the banner does, while the
        // switch button shows only when alert.canSwitch is set.
        if (alert == null) {
            setVisible(false);
            switchButton.setVisible(false);
        } else {
            setVisible(true);
            switchButton.setVisible(alert.canSwitch);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (alert == null) return;
        // In transform mode the batch is already moved to the banner's origin, so the body is
        // drawn at 0,0. Otherwise the body is drawn at getX/getY, and Group.draw offsets the
        // children itself.
        if (isTransform()) {
            applyTransform(batch, computeTransform());
            drawBannerBody(batch, 0f, 0f, parentAlpha);
            drawChildren(batch, parentAlpha);
            resetTransform(batch);
        } else {
            drawBannerBody(batch, getX(), getY(), parentAlpha);
            super.draw(batch, parentAlpha);
        }
    }

    private void drawBannerBody(Batch batch, float x, float y, float parentAlpha) {
        float w = getWidth();
        float h = getHeight();
        String state = SessionViewStyle.alertBannerState(alert.kind);
        NinePatchDrawable drawable = sessionArt.alertBannerDrawable(state);
        // The background is drawn at 0.97 of the parent alpha, so it is slightly see-through.
        batch.setColor(1f, 1f, 1f, 0.97f * parentAlpha);
        drawable.draw(batch, x, y, w, h);

        boolean disconnected = alert.kind == SessionAlerts.Kind.DISCONNECTED;
        // The DISCONNECTED kind gets the "alert" icon and every other kind gets "status-ingame". A
        // missing icon is just skipped, and the text position stays the same.
        String iconKey = disconnected ? "alert" : "status-ingame";
        TextureRegion icon = instanceArt.icon(iconKey);
        if (icon != null) {
            batch.setColor(1f, 1f, 1f, parentAlpha);
            // Centres the icon vertically: for a 44-pixel-high banner the icon sits at y + (44 -
            // 16) / 2 = y + 14.
            batch.draw(icon, x + 9f, (h - ICON_SIZE) * 0.5f + y, ICON_SIZE, ICON_SIZE);
        }

        float textX = x + TEXT_X;
        // Text width is measured in local coordinates, up to the first visible button.
        float rightEdge = (alert.canSwitch ? switchButton : dismissButton).getX() - 8f;
        // Subtracting TEXT_X rather than textX keeps this in local units, whatever x is. For
        // example, a 300-wide banner with the switch button gives 300 - 116 - 8 - 33 = 143, and
        // the floor of 40 applies only when the banner is very narrow.
        float textWidth = Math.max(40f, rightEdge - TEXT_X);
        BitmapFont boldFont = fonts.font(InstanceFonts.Weight.BOLD, 11);
        Color titleColor = SessionViewStyle.COLOR_CREAM_TEXT;
        // The fonts come from InstanceFonts and may be shared, so each font's colour is set right
        // before it is used, with parentAlpha folded in.
        boldFont.setColor(titleColor.r, titleColor.g, titleColor.b, parentAlpha);
        EllipsisText.draw(boldFont, batch, alert.title, textX, y + h - 8f, textWidth, Align.left);
        BitmapFont regFont = fonts.font(InstanceFonts.Weight.REGULAR, 10);
        Color detailColor = SessionViewStyle.COLOR_WARM_SAND;
        regFont.setColor(detailColor.r, detailColor.g, detailColor.b, parentAlpha);
        EllipsisText.draw(regFont, batch, alert.detail, textX, y + h - 23f, textWidth, Align.left);

        // Restores an opaque white tint, so later draws don't inherit the 0.97 background alpha.
        batch.setColor(1f, 1f, 1f, parentAlpha);
    }

    public final class BannerSwitchButton extends Actor {
        private boolean pressed;

        public BannerSwitchButton() {
            setSize(SWITCH_BTN_WIDTH, SessionViewStyle.ALERT_BUTTON_HEIGHT);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Sets pressed for the "press" art and stops the event, so the banner's own
                    // touch listener doesn't also receive this touch.
                    pressed = true;
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Coordinates are local to the button, so a release dragged outside its bounds
                    // cancels the switch.
                    boolean inside = x >= 0f
                            && x <= getWidth()
                            && y >= 0f
                            && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside && alert != null) switchHandler.onSwitch(alert);
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            String state = pressed ? "press" : "idle";
            NinePatchDrawable drawable = sessionArt.primaryButtonDrawable(state);
            batch.setColor(1f, 1f, 1f, parentAlpha);
            drawable.draw(batch, getX(), getY(), getWidth(), getHeight());

            BitmapFont font = fonts.font(InstanceFonts.Weight.BOLD, 11);
            Color labelColor = SessionViewStyle.COLOR_DARK_INK;
            font.setColor(labelColor.r, labelColor.g, labelColor.b, parentAlpha);
            layout.setText(font, "Chuyển tới");
            // BitmapFont.draw positions text by its top, so adding half the layout height to the
            // centre line centres the label vertically.
            font.draw(
                    batch,
                    "Chuyển tới",
                    (getWidth() - layout.width) * 0.5f + getX(),
                    (getHeight() + layout.height) * 0.5f + getY()
            );
            batch.setColor(1f, 1f, 1f, parentAlpha);
        }
    }

    /**
     * Releasing inside the button hands the alert to alerts.dismiss. The banner's own alert
     * changes only through setAlert.
     */
    public final class BannerDismissButton extends Actor {
        private boolean pressed;

        public BannerDismissButton() {
            setSize(22f, 22f);
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressed = true;
                    event.stop();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    boolean inside = x >= 0f
                            && x <= getWidth()
                            && y >= 0f
                            && y <= getHeight();
                    pressed = false;
                    event.stop();
                    if (inside && alert != null) alerts.dismiss(alert);
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            String state = SessionViewStyle.squareButtonState(false, pressed);
            Drawable drawable = sessionArt.squareButtonDrawable(
                    state
            );
            batch.setColor(1f, 1f, 1f, parentAlpha);
            drawable.draw(batch, getX(), getY(), getWidth(), getHeight());
            // Centres the 11-pixel icon in the 22-pixel square, at an offset of (22 - 11) / 2 =
            // 5.5 on each axis.
            TextureRegion closeIcon = sessionArt.icon("close-x");
            if (closeIcon != null) {
                batch.draw(
                        closeIcon,
                        getX() + (getWidth() - 11f) * 0.5f,
                        getY() + (getHeight() - 11f) * 0.5f,
                        11f,
                        11f
                );
            }
        }
    }
}

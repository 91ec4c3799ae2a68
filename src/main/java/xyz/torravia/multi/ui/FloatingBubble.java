/*
 * Draws a draggable session bubble on a scene2d stage and handles its touches. Touch-down starts
 * the drag tracker, plays the press frames and wakes the idle fade; dragging moves the actor;
 * touch-up either snaps to an edge and stores the position or reports a tap. While idle, draw
 * slides the drawn image toward its edge by restOffsetX and dims it, and hit applies the same
 * offset so touches land where the bubble appears. The rest slide and pip row are bounded by
 * insets cached in applySavedPosition, which stay zero until it runs.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * 2D Stage 上的会话球：自己绘制（用注入的 {@link InstanceArt}），自己拖动与磁吸贴边。
 * 拖动/贴边算法委托 {@link BubbleDragTracker} / {@link BubblePlacement}。
 */
public final class FloatingBubble extends Actor {

    /**
     * Invoked on touch-up whenever the tracker does not report the release as the end of a drag.
     */
    public interface TapListener {
        void onTap();
    }

    private static final float EDGE_PAD_X = 9f;
    private static final float EDGE_PAD_TOP = 6f;
    private static final float EDGE_PAD_BOTTOM = 10f;

    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final BubblePositionStore positionStore;
    private final TapListener tapListener;

    private int openCount;
    private boolean anyDisconnected;
    /**
     * Starts empty so that the pip row is skipped until refreshSessions supplies models.
     */
    private SessionCardModel[] cards = new SessionCardModel[0];
    /**
     * A positive value replaces openCount as the number on the badge.
     */
    private int activeSlot;
    private final BubbleDragTracker tracker = new BubbleDragTracker(BubbleGesture.DEFAULT_DRAG_THRESHOLD);
    /**
     * -1 means the bubble is not held; a non-negative value is the press start time and selects
     * the press animation.
     */
    private long pressStartMs = -1L;
    /**
     * -1 means no release animation is playing; currentFrame sets it back to -1 once that
     * animation finishes.
     */
    private long releaseStartMs = -1L;
    // Idle fade and rest slide toward the edge; the offset is reset to 0 on every wake.
    private final BubbleIdleFade idleFade = new BubbleIdleFade(TimeUtils.millis());
    /**
     * Horizontal shift of the drawn image from the logical X, recomputed on each draw.
     */
    private float restOffsetX;
    // Safe insets cached in applySavedPosition so the rest X stays within the stage edges.
    private float safeInsetLeft;
    private float safeInsetRight;

    public FloatingBubble(InstanceArt art, BubblePositionStore positionStore, TapListener tapListener) {
        // Without SessionArt, the pip row under the bubble is never drawn.
        this(art, null, positionStore, tapListener);
    }

    public FloatingBubble(InstanceArt art, SessionArt sessionArt,
        BubblePositionStore positionStore, TapListener tapListener) {
        this.art = art;
        this.sessionArt = sessionArt;
        this.positionStore = positionStore;
        this.tapListener = tapListener;
        setSize(art.bubbleDesignSize, art.bubbleDesignSize);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // tracker reasons in visual (rest-offset) coords; input x is in shifted coords.
                tracker.down(x - restOffsetX, y, event.getStageX(), event.getStageY());
                pressStartMs = TimeUtils.millis();
                // A new press cancels any release animation still playing.
                releaseStartMs = -1L;
                idleFade.wake(pressStartMs);
                // Clearing the offset returns the drawn bubble to its logical position, so the
                // drag starts from where the actor really is.
                restOffsetX = 0f;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float[] position = tracker.dragged(event.getStageX(), event.getStageY());
                // A null result leaves the bubble where it is.
                if (position != null) setPosition(position[0], position[1]);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressStartMs = -1L;
                releaseStartMs = TimeUtils.millis();
                // Only a drag end snaps and saves; every other release counts as a tap when a
                // listener is set.
                if (tracker.up() == BubbleDragTracker.Release.DRAG_END) {
                    snapAndSave();
                } else if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
    }

    /** 应用已存的贴边与纵向比例，按安全区留边。 */
    public void applySavedPosition(float stageWidth, float stageHeight, float safeLeft, float safeRight,
        float safeTop, float safeBottom) {
        safeInsetLeft = safeLeft;
        safeInsetRight = safeRight;
        // Each pad is the larger of the safe inset and a minimum margin. For example, a left inset
        // of 0 gives 9, and a left inset of 24 gives 24.
        float padLeft = Math.max(safeLeft, EDGE_PAD_X);
        float padRight = Math.max(safeRight, EDGE_PAD_X);
        float padTop = Math.max(safeTop, EDGE_PAD_TOP);
        float padBottom = Math.max(safeBottom, EDGE_PAD_BOTTOM);
        BubblePositionStore.Saved saved = positionStore.load();
        // Any edge other than LEFT places the bubble flush right. For example, a stage width of
        // 400, bubble width of 48 and pad of 9 give x = 343.
        setPosition(
            saved.edge != BubblePlacement.Edge.LEFT ? stageWidth - padRight - getWidth() : padLeft,
            BubblePlacement.fromVerticalRatio(saved.verticalRatio, getHeight(), stageHeight, padTop, padBottom));
    }

    private void snapAndSave() {
        float stageWidth = getStage().getViewport().getWorldWidth();
        float stageHeight = getStage().getViewport().getWorldHeight();
        // Converts screen-pixel safe insets to world units through the height ratio. For example,
        // 1080 screen pixels over a 360-unit world is 3 pixels per unit, so a 48-pixel inset
        // becomes 16 units.
        float pixelsPerWorld = Gdx.graphics.getHeight() / stageHeight;
        float padLeft = Math.max(insetWorld(Gdx.graphics.getSafeInsetLeft(), pixelsPerWorld), EDGE_PAD_X);
        float padRight = Math.max(insetWorld(Gdx.graphics.getSafeInsetRight(), pixelsPerWorld), EDGE_PAD_X);
        float padTop = Math.max(insetWorld(Gdx.graphics.getSafeInsetTop(), pixelsPerWorld), EDGE_PAD_TOP);
        float padBottom = Math.max(insetWorld(Gdx.graphics.getSafeInsetBottom(), pixelsPerWorld), EDGE_PAD_BOTTOM);
        // Snaps the current position to an edge while keeping the pads and the joystick clearance,
        // and reports which edge it chose.
        BubblePlacement.Position target = BubblePlacement.snap(
            getX(), getY(), getWidth(), getHeight(),
            stageWidth, stageHeight, padLeft, padRight, padTop, padBottom, BubblePlacement.JOYSTICK_CLEARANCE);
        setPosition(target.x, target.y);
        // The stored Y is a ratio within the padded height, which applySavedPosition maps back to
        // a position with fromVerticalRatio for whatever stage size it is given.
        float ratio = BubblePlacement.verticalRatio(target.y, getHeight(), stageHeight, padTop, padBottom);
        positionStore.save(target.edge, ratio);
    }

    private static float insetWorld(int pixels, float pixelsPerWorld) {
        // Non-positive insets give zero, and a zero ratio is never divided by.
        return pixels > 0 && pixelsPerWorld > 0f ? pixels / pixelsPerWorld : 0f;
    }

    private TextureRegion currentFrame() {
        if (pressStartMs >= 0L) { // held: play the press animation
            long duration = TimeUtils.timeSinceMillis(pressStartMs);
            return art.bubblePress.frames[art.bubblePress.frameAt(duration)];
        }
        if (releaseStartMs >= 0L) {
            long duration = TimeUtils.timeSinceMillis(releaseStartMs);
            // Once the release animation has played out, the sentinel is cleared so later frames
            // go straight to the idle image.
            if (duration >= art.bubbleRelease.totalDurationMs()) {
                releaseStartMs = -1L;
                return art.bubbleIdle;
            }
            return art.bubbleRelease.frames[art.bubbleRelease.frameAt(duration)];
        }
        return art.bubbleIdle;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Use the stage viewport's world width so right-edge math matches the stage coordinate space.
        Stage stage = getStage();
        // Off stage, the width falls back to the bubble's own right edge.
        float stageW = stage != null ? stage.getViewport().getWorldWidth() : getX() + getWidth();
        float leftRest = safeInsetLeft;
        float rightRest = stageW - safeInsetRight;
        // The side is chosen by the bubble's centre.
        boolean rightEdge = isOnRightEdge(stageW);
        // Idle rest: slide toward the edge and dim by the rest amount; restored on the next touch.
        float amount = idleFade.restAmount(TimeUtils.millis());
        // Interpolates from no shift at amount 0 to the full rest position at amount 1. For
        // example, restX 380, x 343 and amount 0.5 give an offset of 18.5.
        restOffsetX = (BubbleIdleFade.restX(rightEdge, getWidth(), SessionViewStyle.MIN_TOUCH_WORLD,
            leftRest, rightRest) - getX()) * amount;
        float dx = getX() + restOffsetX;
        float dy = getY();
        float w = getWidth();
        float h = getHeight();
        batch.setColor(1f, 1f, 1f, BubbleIdleFade.alpha(amount) * parentAlpha);
        batch.draw(currentFrame(), dx, dy, w, h);
        batch.setColor(1f, 1f, 1f, parentAlpha);

        // The badge shows the active slot when there is one, and otherwise the open count.
        int count = activeSlot > 0 ? activeSlot : openCount;
        if (count > 0) {
            TextureRegion countRegion = art.icon(SessionViewStyle.countIconName(count));
            if (countRegion != null) {
                float iconW = w * 0.44f;
                // The badge sits over the top-right corner. On the right edge, it moves toward the
                // lower-left corner by the rest amount.
                float iconX = dx + w - iconW * 0.72f;
                float iconY = dy + h - iconW * 0.68f;
                if (rightEdge) {
                    iconX += (dx - iconW * 0.28f - iconX) * amount;
                    iconY += (dy - iconW * 0.1f - iconY) * amount;
                }
                batch.draw(countRegion, iconX, iconY, iconW, iconW);
            }
        }
        if (anyDisconnected) {
            TextureRegion alertIcon = art.icon("alert");
            if (alertIcon != null) {
                float iconW = w * 0.38f;
                float alertX = dx - iconW * 0.22f;
                float alertY = dy + h - iconW * 0.72f;
                // The alert starts over the top-left corner and moves toward the lower-right
                // corner only when the bubble is on the left edge.
                if (!rightEdge) {
                    alertX += (dx + w - iconW * 0.78f - alertX) * amount;
                    alertY += (dy - iconW * 0.1f - alertY) * amount;
                }
                batch.draw(alertIcon, alertX, alertY, iconW, iconW);
            }
        }
        if (sessionArt == null || cards.length <= 0) return;
        // Per-session pip row beneath the bubble, with a ring on the active session; null slots are skipped.
        float pipSize = 5f;
        float pipStep = pipSize + 1.5f;
        // n pips take n widths plus n - 1 gaps of 1.5. For example, 4 cards give 20 + 4.5 = 24.5.
        float pipsWidth = cards.length * pipSize + (cards.length - 1) * 1.5f;
        // The row is centred under the drawn bubble and then clamped 1 unit inside the rest
        // bounds. The left bound is applied last, so it wins when the row is wider than the space.
        float pipX = Math.max(leftRest + 1f, Math.min(rightRest - 1f - pipsWidth,
            dx + (w - pipsWidth) * 0.5f));
        float pipY = dy - 3f - pipSize;
        TextureRegion ring = sessionArt.icon("pip-active-ring");
        for (int i = 0; i < cards.length; i++) {
            SessionCardModel pipCard = cards[i];
            // Skipped slots keep their place, since each pip is positioned by its index.
            if (pipCard == null) continue;
            float ox = pipX + i * pipStep;
            TextureRegion pip = sessionArt.icon(SessionViewStyle.pipIconName(pipCard.state));
            if (pip != null) batch.draw(pip, ox, pipY, pipSize, pipSize);
            if (pipCard.active && ring != null) {
                // The ring is 1.5 times the pip size, 7.5 units, and is offset by (7.5 - 5) / 2 =
                // 1.25 to centre it on the pip.
                batch.draw(ring, ox - 1.25f, pipY - 1.25f, pipSize * 1.5f, pipSize * 1.5f);
            }
        }
    }

    @Override
    public Actor hit(float localX, float localY, boolean touchable) {
        // Hit-test the drawn (rest-shifted) bubble rather than its logical position.
        return super.hit(localX - restOffsetX, localY, touchable);
    }

    public boolean isOnRightEdge(float stageWidth) {
        // True when the bubble's centre is past the stage midline.
        return getX() + getWidth() * 0.5f > stageWidth * 0.5f;
    }

    public void refresh(int openCount, boolean anyDisconnected) {
        this.openCount = openCount;
        this.anyDisconnected = anyDisconnected;
    }

    public void refreshSessions(SessionCardModel[] models, int activeSlot, int openCount,
        boolean anyDisconnected) {
        // A null array keeps the previous models.
        this.cards = models != null ? models : this.cards;
        this.activeSlot = activeSlot;
        this.openCount = openCount;
        this.anyDisconnected = anyDisconnected;
    }

    /** Advances the rest fade; a held bubble (press animation) stays awake. */
    public void updateIdle(long nowMs, boolean keepAwake) {
        idleFade.update(nowMs, keepAwake || pressStartMs >= 0L);
    }

    /** Wakes the bubble from rest immediately. */
    public void wakeIdle(long nowMs) {
        idleFade.wake(nowMs);
        // Clearing the offset now keeps hit testing on the logical position until the next draw
        // recomputes it.
        restOffsetX = 0f;
    }
}

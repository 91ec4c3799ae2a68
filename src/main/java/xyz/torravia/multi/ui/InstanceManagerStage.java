/*
 * Keeps a manager overlay on a 640x360 FitViewport in step with the Host's sessions. The overlay
 * is a transparent outside-tap catcher, board scrim, session board, confirm scrim and dialog,
 * rail, alert banners and floating bubble. Later actors draw on top and are hit-tested first. Each
 * act() polls the Host for every slot, rebuilds row models, cards, summary and alerts, then feeds
 * the bubble, rail, board, dialog and banners. Touches, keys and bubble/banner callbacks go to
 * ManagerFlow, and each such call is followed by syncFlowVisibility, which maps the flow's view
 * onto actor visibility. setWorldSize turns device safe insets into world units before layout
 * runs, and two Prefs adapters wrap libGDX Preferences, one caching written values in memory.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.Universes;
import xyz.torravia.multi.ui.SessionAlerts.Alert;

/**
 * Coordinates instance-manager presentation state, input, and layout.
 *
 * <p>Rendering stays with the actors. The stage only feeds them layout data, applies ManagerFlow actions, and keeps bubble/rail placement in sync with the active viewport.
 */
public final class InstanceManagerStage extends Stage {
    /**
     * Host-side operations needed by instance manager UI.
     */
    public interface Host {
        /**
         * Slots are numbered 1..sessionCount(); act() queries each of them and stores its model at
         * index slot - 1.
         */
        int sessionCount();

        boolean isOpen(int slot);

        boolean isActive(int slot);

        SessionStatus statusOf(int slot);

        void open(int slot);

        void close(int slot);

        void switchTo(int slot);
    }

    private static final float FONT_RASTER_SCALE = 4f;
    /** android.view.KeyEvent.KEYCODE_CTRL_LEFT and _RIGHT, which the Android backend passes on as they are. */
    private static final int ANDROID_CTRL_LEFT = 113;
    private static final int ANDROID_CTRL_RIGHT = 114;
    
    /**
     * Preferences file opened by the public constructor; pins and bubble position both read and
     * write it through one CachingPrefs.
     */
    private static final String PREFS_NAME = "nso-instance-bubble";
    
    /**
     * Minimum edge margins in world units; updateRailPlacement uses the larger of each and the
     * matching safe inset.
     */
    private static final float EDGE_INSET_MIN_X = 9f;
    private static final float EDGE_INSET_MIN_TOP = 6f;
    private static final float EDGE_INSET_MIN_BOTTOM = 10f;

    private final Host host;
    
    private final InstanceArt art;
    private final SessionArt sessionArt;
    private final InstanceFonts fonts;
    /**
     * One model per slot at index slot - 1, overwritten on every act().
     */
    private final InstanceRowModel[] models;
    private final ManagerFlow flow;

    private final Image outsideDismissCatcher;
    private final Image boardScrim;
    private final SessionBoard sessionBoard;
    private final Image confirmScrim;
    private final ConfirmDialog confirmDialog;
    private final SessionRail sessionRail;
    private final AlertBanner[] alertBanners;
    private final FloatingBubble bubble;

    private final SessionCardCache cardCache = new SessionCardCache();
    private final SessionAlerts alerts = new SessionAlerts();
    /**
     * Empty until the first act(), so cardForSlot returns null for every slot before then and
     * hotkeys do nothing.
     */
    private SessionCardModel[] cards = new SessionCardModel[0];
    /**
     * Null until the first act(); after that it is rebuilt only when the card cache hands back a
     * different array object.
     */
    private SessionSummary summary;
    /**
     * Version of alerts last pushed to the banners; act() skips the banner update while
     * alerts.version() matches it.
     */
    private int lastAlertVersion = -1;
    /**
     * Snapshot of the alerts given to banners on the previous update, kept so raisesNewDisconnect
     * can compare against it by identity.
     */
    private final Alert[] shownAlerts = new Alert[SessionAlerts.MAX_VISIBLE];

    /**
     * Safe insets in world units; all four stay zero until setWorldSize computes them.
     */
    private float safeInsetLeft;
    private float safeInsetRight;
    private float safeInsetTop;
    private float safeInsetBottom;

    /**
     * Uses the stored preferences, the current edition and desktop = true; needs Gdx.app to be
     * set, since it reads preferences through it.
     */
    public InstanceManagerStage(Host host, Texture panelTexture) {
        this(
                host,
                panelTexture,
                new GdxPrefs(Gdx.app.getPreferences(PREFS_NAME)),
                Universes.edition(),
                true
        );
    }

    public InstanceManagerStage(
            Host host,
            Texture panelTexture,
            BubblePositionStore.Prefs prefs,
            String edition,
            boolean desktop
    ) {
        // Fixed 640x360 world until setWorldSize replaces it.
        super(new FitViewport(640f, 360f));
        this.host = host;

        this.art = InstanceArt.load();
        this.sessionArt = SessionArt.load(panelTexture);
        this.fonts = new InstanceFonts(FONT_RASTER_SCALE);
        int sessionCount = host.sessionCount();
        this.models = new InstanceRowModel[sessionCount];

        // A single caching wrapper backs both PinStore and BubblePositionStore, so values written
        // through either are read back from memory.
        CachingPrefs cachedPrefs = new CachingPrefs(prefs);
        PinStore pins = new PinStore(cachedPrefs, edition);
        // The actions forward straight to the host; ManagerFlow decides when each one runs.
        this.flow = new ManagerFlow(pins, new ManagerFlow.Actions() {
            @Override
            public void open(int slot) {
                host.open(slot);
            }

            @Override
            public void close(int slot) {
                host.close(slot);
            }

            @Override
            public void switchTo(int slot) {
                host.switchTo(slot);
            }
        }, alerts, desktop);

        // All three full-screen images reuse the panel texture and differ only by tint; the
        // catcher's zero alpha makes it invisible while it still receives touches when shown.
        var panelRegion = new TextureRegionDrawable(panelTexture);

        outsideDismissCatcher = new Image(panelRegion);
        outsideDismissCatcher.setColor(0f, 0f, 0f, 0f);
        outsideDismissCatcher.setVisible(false);
        // Returning true claims the touch so it is reported as handled by the stage.
        outsideDismissCatcher.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                flow.outsideTap();
                syncFlowVisibility();
                return true;
            }
        });
        addActor(outsideDismissCatcher);

        boardScrim = new Image(panelRegion);
        boardScrim.setColor(0f, 0f, 0f, 0.58f);
        boardScrim.setVisible(false);
        boardScrim.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the plain board view is dismissed here; during CONFIRM the confirm scrim
                // lies above this one and handles taps itself.
                if (flow.view() == ManagerFlow.View.BOARD) {
                    flow.outsideTap();
                    syncFlowVisibility();
                }
                return true;
            }
        });
        addActor(boardScrim);

        // The board's desktop mode follows the running backend, not the constructor flag.
        Application app = Gdx.app;
        // Gdx.app may be null, for example when the stage is built outside a running application;
        // the board then runs in non-desktop mode.
        boolean desktopApp = app != null && app.getType() == Application.ApplicationType.Desktop;
        sessionBoard = new SessionBoard(
                sessionCount, art, sessionArt, fonts, flow, this::syncFlowVisibility, desktopApp
        );
        sessionBoard.setVisible(false);
        addActor(sessionBoard);

        confirmScrim = new Image(panelRegion);
        confirmScrim.setColor(0f, 0f, 0f, 0.52f);
        confirmScrim.setVisible(false);
        confirmScrim.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A tap anywhere outside the dialog cancels the pending close instead of
                // dismissing the board.
                flow.cancelClose();
                syncFlowVisibility();
                return true;
            }
        });
        addActor(confirmScrim);

        confirmDialog = new ConfirmDialog(art, sessionArt, fonts, flow, this::syncFlowVisibility);
        confirmDialog.setVisible(false);
        addActor(confirmDialog);

        sessionRail = new SessionRail(sessionCount, art, sessionArt, fonts, flow, this::syncFlowVisibility);
        sessionRail.setVisible(false);
        addActor(sessionRail);

        // One banner per visible alert position; all share the same SessionAlerts and are filled
        // in by act().
        alertBanners = new AlertBanner[SessionAlerts.MAX_VISIBLE];
        for (int i = 0; i < alertBanners.length; i++) {
            AlertBanner banner = new AlertBanner(art, sessionArt, fonts, alerts, new ManagerStageListener(this));
            banner.setVisible(false);
            alertBanners[i] = banner;
            addActor(banner);
        }

        // Shares cachedPrefs with the pin store, so both go through the same write-through cache.
        BubblePositionStore positions = new BubblePositionStore(cachedPrefs, edition);
        bubble = new FloatingBubble(art, sessionArt, positions, new ManagerStageListener(this));
        addActor(bubble);

        addListener(new InputListener() {
            @Override public boolean keyDown(InputEvent event, int keycode) {
                // When flow.back() has nothing to unwind, the key is left unhandled and can fall
                // through to other handling. Android's Back reaches the flow through the activity
                // (handleBackKeyForActiveSession), so one press unwinds one step.
                if (keycode == Input.Keys.ESCAPE && flow.back()) {
                    syncFlowVisibility();
                    return true;
                }
                // Ctrl + 1..N picks a slot and F4 toggles the board, as the board footer's hint
                // tells the user. Android reports Ctrl under its own key codes, not libGDX's.
                boolean ctrl = Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT)
                        || Gdx.input.isKeyPressed(ANDROID_CTRL_LEFT) || Gdx.input.isKeyPressed(ANDROID_CTRL_RIGHT);
                // A key that slotFor does not map to a slot that currently has a card yields null
                // and falls through to the board toggle check.
                SessionCardModel card = cardForSlot(ManagerHotkeys.slotFor(keycode, ctrl, models.length));
                if (card != null) {
                    flow.pick(card, TimeUtils.millis());
                    syncFlowVisibility();
                    return true;
                }
                if (ManagerHotkeys.isBoardToggle(keycode)) {
                    toggle();
                    return true;
                }
                return false;
            }
        });

        repositionChrome();
        syncFlowVisibility();
    }

    public ManagerFlow flow() { return flow; }
    public SessionAlerts alerts() { return alerts; }
    public SessionCardModel[] cards() { return cards; }

    /**
     * True while the board is shown, including when the confirm dialog sits over it.
     */
    public boolean isPanelOpen() {
        var view = flow.view();
        return view == ManagerFlow.View.BOARD || view == ManagerFlow.View.CONFIRM;
    }

    /**
     * The viewport is updated first, because the bubble, banners and rail are placed from its
     * world size and the insets. For example, a 1080-pixel-high window with worldHeight 360 gives
     * 3 pixels per world unit, so a 96-pixel top inset becomes 32.
     */
    public void setWorldSize(int worldWidth, int worldHeight) {
        getViewport().setWorldSize(worldWidth, worldHeight);
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        float pixelsPerWorld = Gdx.graphics.getHeight() / (float) worldHeight;
        safeInsetLeft   = insetWorld(Gdx.graphics.getSafeInsetLeft(),   pixelsPerWorld);
        safeInsetRight  = insetWorld(Gdx.graphics.getSafeInsetRight(),  pixelsPerWorld);
        safeInsetTop    = insetWorld(Gdx.graphics.getSafeInsetTop(),    pixelsPerWorld);
        safeInsetBottom = insetWorld(Gdx.graphics.getSafeInsetBottom(), pixelsPerWorld);
        bubble.applySavedPosition(worldWidth, worldHeight, safeInsetLeft, safeInsetRight, safeInsetTop, safeInsetBottom);
        repositionChrome();
    }

    private static float insetWorld(int devicePixels, float pixelsPerWorld) {
        // A zero or negative device inset, or a non-positive scale, gives no inset.
        return (devicePixels > 0 && pixelsPerWorld > 0f) ? devicePixels / pixelsPerWorld : 0f;
    }

    public void toggle() {
        flow.toggleBoard();
        syncFlowVisibility();
    }

    /**
     * Static entry points let listener objects drive the stage without reaching its private
     * members.
     */
    public static void onBubbleTap(InstanceManagerStage stage) { stage.bubbleTap(); }
    private void bubbleTap() { flow.bubbleTap(); syncFlowVisibility(); }

    public static void onAlertSwitch(InstanceManagerStage stage, Alert alert) {
        stage.handleAlertSwitch(alert);
    }

    public static ManagerFlow flowOf(InstanceManagerStage stage) { return stage.flow; }
    public static void resyncFlow(InstanceManagerStage stage) { stage.syncFlowVisibility(); }

    /**
     * The alert is dismissed before switching. A slot with no card is switched on the host
     * directly, bypassing the flow.
     */
    private void handleAlertSwitch(Alert alert) {
        if (alert == null) return;
        SessionCardModel target = cardForSlot(alert.slot);
        alerts.dismiss(alert);
        if (target != null) {
            flow.pick(target, TimeUtils.millis());
        } else {
            host.switchTo(alert.slot);
        }
        syncFlowVisibility();
    }

    /**
     * Linear search over the current cards; returns null when no card has that slot.
     */
    private SessionCardModel cardForSlot(int slot) {
        for (SessionCardModel card : cards) {
            if (card.slot == slot) return card;
        }
        return null;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Stays 0 when no slot reports active; if several do, the highest-numbered one wins.
        int activeSlot = 0;
        for (int slot = 1; slot <= models.length; slot++) {
            InstanceRowModel model = InstanceRowModel.of(
                    slot,
                    host.isOpen(slot),
                    host.isActive(slot),
                    host.statusOf(slot)
            );
            models[slot - 1] = model;
            if (model.active) {
                activeSlot = slot;
            }
        }
        // The summary is recomputed only when refresh returns a different array object, or on the
        // first pass when no summary exists yet.
        SessionCardModel[] refreshed = cardCache.refresh(models);
        if (refreshed != cards || summary == null) {
            cards = refreshed;
            summary = SessionSummary.of(refreshed);
        }
        long now = TimeUtils.millis();
        alerts.update(cards, activeSlot, now);

        int openCount = InstanceRowModel.openCount(models);
        boolean anyDisconnected = InstanceRowModel.anyDisconnected(models);
        bubble.refreshSessions(cards, activeSlot, openCount, anyDisconnected);
        // The bubble may go idle only when no flow view is open and nothing is pinned.
        boolean managerEngaged = flow.view() != ManagerFlow.View.NONE || flow.pinned();
        bubble.updateIdle(now, managerEngaged);
        sessionRail.refresh(cards, summary);
        sessionBoard.refresh(cards, summary);
        int confirmSlot = flow.confirmSlot();
        // A positive confirmSlot means a close is waiting for confirmation, so the dialog is
        // refreshed each frame with that slot's card.
        if (confirmSlot > 0) confirmDialog.refresh(confirmSlot, cardForSlot(confirmSlot));
        if (alerts.version() != lastAlertVersion) {
            lastAlertVersion = alerts.version();
            List<Alert> visible = alerts.visible();
            // Must run before shownAlerts is overwritten below, since it compares against the
            // previous snapshot.
            if (raisesNewDisconnect(visible)) bubble.wakeIdle(now);
            for (int i = 0; i < shownAlerts.length; i++) {
                shownAlerts[i] = i < visible.size() ? visible.get(i) : null;
            }
            // Banners past the number of visible alerts get null.
            for (int i = 0; i < alertBanners.length; i++) {
                AlertBanner banner = alertBanners[i];
                if (i < visible.size()) {
                    banner.setAlert(visible.get(i));
                } else {
                    banner.setAlert(null);
                }
            }
        }
        // Runs every frame because the bubble may have been dragged or moved since the last
        // layout.
        updateRailPlacement();
        // Also synced every frame, so visibility follows flow changes that happen outside the
        // stage's own handlers.
        syncFlowVisibility();
    }

    /**
     * Compares by object identity. A disconnect alert already in the previous snapshot does not
     * wake the bubble, while a new Alert object does, even for the same slot.
     */
    private boolean raisesNewDisconnect(List<Alert> visible) {
        for (int i = 0; i < visible.size(); i++) {
            Alert alert = visible.get(i);
            if (alert.kind != SessionAlerts.Kind.DISCONNECTED) continue;
            boolean alreadyShown = false;
            for (Alert shown : shownAlerts) {
                if (shown == alert) { alreadyShown = true; break; }
            }
            if (!alreadyShown) return true;
        }
        return false;
    }

    /**
     * The board and dialog are centred. Banner i's bottom edge is bannerY - (i + 1) * ALERT_HEIGHT
     * - i * ALERT_GAP, so banner 0 hangs just below the top margin and each later one sits one
     * height plus one gap lower.
     */
    private void repositionChrome() {
        float w = getViewport().getWorldWidth();
        float h = getViewport().getWorldHeight();

        outsideDismissCatcher.setBounds(0f, 0f, w, h);
        boardScrim.setBounds(0f, 0f, w, h);
        confirmScrim.setBounds(0f, 0f, w, h);
        sessionBoard.setPosition((w - sessionBoard.getWidth()) * 0.5f, (h - sessionBoard.getHeight()) * 0.5f);
        confirmDialog.setPosition((w - confirmDialog.getWidth()) * 0.5f, (h - confirmDialog.getHeight()) * 0.5f);

        float bannerX = (w - SessionViewStyle.ALERT_WIDTH) * 0.5f;
        float bannerY = h - Math.max(safeInsetTop, SessionViewStyle.ALERT_TOP_MARGIN);
        for (int i = 0; i < alertBanners.length; i++) {
            alertBanners[i].setPosition(bannerX, bannerY - (i + 1) * SessionViewStyle.ALERT_HEIGHT - i * SessionViewStyle.ALERT_GAP);
        }

        updateRailPlacement();
    }

    /**
     * The board stays visible under the confirm dialog; the catcher and bubble follow their own
     * flow flags.
     */
    private void syncFlowVisibility() {
        var view = flow.view();
        boolean boardOpen = view == ManagerFlow.View.BOARD || view == ManagerFlow.View.CONFIRM;
        boolean confirmOpen = view == ManagerFlow.View.CONFIRM;
        if (confirmOpen) {
            int confirmSlot = flow.confirmSlot();
            confirmDialog.refresh(confirmSlot, cardForSlot(confirmSlot));
        }
        outsideDismissCatcher.setVisible(flow.dismissOnOutsideTap());
        boardScrim.setVisible(boardOpen);
        sessionBoard.setVisible(boardOpen);
        confirmScrim.setVisible(confirmOpen);
        confirmDialog.setVisible(confirmOpen);
        sessionRail.setVisible(flow.railVisible());
        bubble.setVisible(flow.bubbleVisible());
    }

    /**
     * RailPlacement gives the rail position from the bubble's position and edge. The x is then
     * nudged 4 units away from the bubble's side and clamped between the margins. For example,
     * with w = 640, a 9-unit right margin and a 200-wide rail, x can be at most 431.
     */
    private void updateRailPlacement() {
        float w = getViewport().getWorldWidth();
        float h = getViewport().getWorldHeight();
        float ml = Math.max(safeInsetLeft,  EDGE_INSET_MIN_X);
        float mr = Math.max(safeInsetRight, EDGE_INSET_MIN_X);
        float mt = Math.max(safeInsetTop,   EDGE_INSET_MIN_TOP);
        float mb = Math.max(safeInsetBottom, EDGE_INSET_MIN_BOTTOM);
        boolean right = bubble.isOnRightEdge(w);
        float[] place = RailPlacement.place(
                bubble.getX(), bubble.getY(), bubble.getWidth(), right,
                sessionRail.getWidth(), sessionRail.getHeight(),
                w, h,
                ml, mr, mt, mb);
        float gap = right ? -4f : 4f;
        float clampedRailX = Math.max(ml, Math.min(w - mr - sessionRail.getWidth(), place[0] + gap));
        sessionRail.setPosition(clampedRailX, place[1]);
    }

    @Override
    public void dispose() {
        super.dispose();
        fonts.dispose();
        sessionArt.dispose();
        art.dispose();
    }

    /**
     * Thin adapter that passes every call straight to libGDX Preferences.
     */
    public static final class GdxPrefs implements BubblePositionStore.Prefs {
        private final Preferences delegate;

        public GdxPrefs(Preferences delegate) { this.delegate = delegate; }

        @Override public boolean getBoolean(String key, boolean defaultValue) {
            return delegate.getBoolean(key, defaultValue);
        }

        @Override public void putBoolean(String key, boolean value) { delegate.putBoolean(key, value); }
        @Override public float getFloat(String key, float defaultValue) { return delegate.getFloat(key, defaultValue); }
        @Override public void putFloat(String key, float value) { delegate.putFloat(key, value); }
        /**
         * Writes pending puts to the platform's storage.
         */
        @Override public void flush() { delegate.flush(); }
    }

    /**
     * Write-through cache: put stores the value in memory and forwards it, and get prefers the
     * memory copy. Keys never written are read from the delegate each time, so defaults are never
     * cached.
     */
    public static final class CachingPrefs implements BubblePositionStore.Prefs {
        private final BubblePositionStore.Prefs delegate;
        private final Map<String, Boolean> bools = new HashMap<>();
        private final Map<String, Float> floats = new HashMap<>();

        public CachingPrefs(BubblePositionStore.Prefs delegate) { this.delegate = delegate; }

        @Override public boolean getBoolean(String key, boolean defaultValue) {
            Boolean cached = bools.get(key);
            return cached != null ? cached : delegate.getBoolean(key, defaultValue);
        }

        @Override public void putBoolean(String key, boolean value) { bools.put(key, value); delegate.putBoolean(key, value); }
        @Override public float getFloat(String key, float defaultValue) {
            Float cached = floats.get(key);
            return cached != null ? cached : delegate.getFloat(key, defaultValue);
        }

        @Override public void putFloat(String key, float value) { floats.put(key, value); delegate.putFloat(key, value); }
        /**
         * Only forwards; the in-memory maps are kept after a flush.
         */
        @Override public void flush() { delegate.flush(); }
    }
}

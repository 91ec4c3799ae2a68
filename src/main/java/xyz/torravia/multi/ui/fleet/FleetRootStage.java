/*
 * Turns the presenter's snapshot into a canvas of drawn widgets and hit boxes each frame, and
 * turns clicks and keys on those boxes back into presenter and logs-view calls. render pulls a
 * snapshot, which startOnPool or restageLateSlots may replace after acting, and puts the hero
 * session's input into the game multiplexer. It then rebuilds the canvas and draws the chrome
 * layer, the stage's scroll pane, the hero overlay and the modal layer, in that order. Clicks
 * resolve against the hit boxes of the last build, and the fields logsOpen, jump and chat decide
 * which page the next build draws. The static shown field points the dispatcher's static entry
 * points at the instance between show and hide.
 */
package xyz.torravia.multi.ui.fleet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.io.IOException;
import java.nio.file.Path;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.fleet.FleetSlots;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.ui.fleet.avatar.AvatarCache;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.LinkAccountRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.NavGroup;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.ui.fleet.presenter.FleetLogsView;
import xyz.torravia.multi.ui.fleet.screens.logs.TerminalLogsScreen;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.shell.JumpPalette;
import xyz.torravia.multi.ui.fleet.shell.JumpPaletteRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetFonts;
import xyz.torravia.multi.ui.fleet.style.FleetIcons;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.ui.fleet.widgets.FleetScrollPane;
import xyz.torravia.multi.ui.fleet.widgets.FleetTextCache;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.MonitorTileRenderer;
import xyz.torravia.multi.ui.fleet.widgets.QrCodeTexture;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;
import xyz.torravia.multi.ui.host.FleetHostPolicy;
import xyz.torravia.multi.ui.host.FleetInputRouter;

/**
 * The fleet console's screen: each frame it builds a {@link FleetCanvas} from the presenter's
 * snapshot (header, the pool screen's tiles, the onboarding page, the logs view, the jump palette,
 * the link and conflict dialogs) and draws chrome, the scrolled body through a
 * {@link FleetScrollPane} and the modal layer. Input goes through a {@link FleetInputRouter}: a
 * press inside the hero tile reaches the hero session, everything else the console.
 */
public final class FleetRootStage implements Screen, FleetInputRouter.Host {
    /** Seats of a pool screen, three a row. */
    private static final int SEATS = 6;
    /**
     * Pixels between seat tiles, across a row and between rows, and also between the last row and
     * the chat box.
     */
    private static final float GAP = 16f;

    /** The console on screen; the dispatcher's handlers act on it. */
    private static FleetRootStage shown;

    private final StagedSessionHostKernel kernel;
    private final FleetConsolePresenter actions;
    private final FleetLogsView logs;
    /**
     * One-pixel white texture shared by the icons, the scroll pane and the fills; dispose releases
     * it last.
     */
    private final Texture white;
    private final FleetFonts fonts;
    private final FleetIcons icons;
    private final FleetTextCache text = new FleetTextCache();
    private final QrCodeTexture qr = new QrCodeTexture();
    private final AvatarCache avatars;
    private final FleetCanvas canvas;
    private final Stage stage;
    private final FleetScrollPane scroll;
    private final JumpPalette jump = new JumpPalette();
    private final FleetChatInput chat = new FleetChatInput();
    /**
     * Holds at most one processor, the hero session's input; render swaps it whenever the hero
     * changes.
     */
    private final InputMultiplexer game = new InputMultiplexer();
    private final FleetInputRouter router;
    /**
     * Reused x, y, width, height buffer that heroScreenRect fills each frame, so no array is
     * allocated per frame.
     */
    private final float[] heroRect = new float[4];
    /**
     * Latest snapshot; null until the first render, which heroSession and modalOpen check for.
     */
    private FleetUiSnapshot snap;
    /**
     * While true, build draws the terminal logs screen instead of any route, and gameInputAllowed
     * returns false.
     */
    private boolean logsOpen;
    /**
     * Set once a pool was opened for the user or the user acted; from then on startOnPool
     * redirects nothing. Nothing in this class resets it.
     */
    private boolean started;
    /**
     * Tracked by hand from keyDown and keyUp of either Control key; Ctrl+J and Ctrl+V rely on it,
     * and keyTyped drops characters while it is set.
     */
    private boolean ctrl;

    public FleetRootStage(StagedSessionHostKernel kernel, FleetConsolePresenter presenter, FleetSlots slots,
            Path dataDir) {
        this.kernel = kernel;
        this.actions = presenter;
        this.logs = presenter.logs();
        // The pixmap only seeds the texture, so it is disposed as soon as the texture has been
        // made from it.
        Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixel.setColor(FleetTokens.WHITE);
        pixel.fill();
        white = new Texture(pixel);
        pixel.dispose();
        fonts = new FleetFonts();
        icons = new FleetIcons(white);
        // The cache looks a slot's avatar up through the kernel's session for it, getting null
        // when the kernel has no session for that slot.
        avatars = new AvatarCache(dataDir, slots, slot -> {
            NsoSession session = kernel.session(slot);
            return session == null ? null : session.avatarPort();
        });
        canvas = new FleetCanvas(fonts, icons, text, qr, kernel::frame, avatars);
        stage = new Stage(new ScreenViewport());
        scroll = new FleetScrollPane(canvas, white);
        stage.addActor(scroll);
        // The console comes before the stage in its multiplexer, so a press the console consumes
        // by returning true never reaches the scroll pane.
        router = new FleetInputRouter(new InputMultiplexer(console, stage), game, this);
    }

    /** The input the window hands this screen. */
    public FleetInputRouter input() {
        return router;
    }

    FleetCanvas canvas() {
        return canvas;
    }

    /** Primary button on the shown console's hit box {@code index}. */
    static void acceptPrimary(int index) {
        // Before show or after hide there is no console, and the click is dropped.
        if (shown == null) return;
        // The click's commands, acks and HTTP calls share its trace.
        try (TraceContext trace = TraceContext.open(null, null)) {
            // The index refers to the hit boxes of the canvas as last built, and the whole
            // activation runs inside the trace.
            shown.activate(shown.canvas.hitAt(index));
        }
    }

    /** Any other button dismisses what is on top: the jump palette, the chat focus, the logs view. */
    static void acceptSecondary(int index) {
        // Each call removes one layer only; see dismiss for the order.
        if (shown != null) shown.dismiss();
    }

    @Override
    public void show() {
        // Recorded before the router is installed, so input arriving through it already finds this
        // console.
        shown = this;
        Gdx.input.setInputProcessor(router);
    }

    @Override
    public void render(float delta) {
        // Order matters: startOnPool and restageLateSlots may act and then take a new snapshot, so
        // the hero lookup and the build use the state after their presenter calls.
        snap = actions.snapshot();
        startOnPool();
        restageLateSlots();
        NsoSession hero = heroSession();
        InputProcessor heroInput = hero != null ? hero.input() : null;
        // With a processor in place it is replaced when it is not the hero's input; when empty it
        // is filled only if the hero has one. For example, a hero moving from slot 2 to slot 3
        // clears slot 2's input and adds slot 3's, and a hero that goes away leaves the
        // multiplexer empty.
        if (game.size() > 0 ? game.getProcessors().first() != heroInput : heroInput != null) {
            game.clear();
            if (heroInput != null) game.addProcessor(heroInput);
        }
        router.update();
        // Building before stage.act lets the scroll pane act on this frame's content sizes.
        build();
        stage.act(delta);

        ScreenUtils.clear(FleetTokens.GROUND);
        stage.getViewport().apply();
        Batch batch = stage.getBatch();
        batch.setProjectionMatrix(stage.getCamera().combined);
        batch.begin();
        // Chrome is drawn before stage.draw, so the scroll pane's body paints over it inside its
        // region.
        canvas.renderLayer(batch, FleetCanvas.LAYER_CHROME, 0f, 0f, 1f);
        batch.end();
        stage.draw();
        // The hero frame goes over the scrolled body but under the modal layer, so dialogs and the
        // palette cover it.
        if (hero != null && heroScreenRect(heroRect)) {
            hero.renderHeroOverlay(heroRect[0], heroRect[1], heroRect[2], heroRect[3]);
        }
        // Viewport and projection are set again after the overlay, so the modal pass draws in the
        // stage's coordinates.
        stage.getViewport().apply();
        batch.setProjectionMatrix(stage.getCamera().combined);
        batch.begin();
        canvas.renderLayer(batch, FleetCanvas.LAYER_MODAL, 0f, 0f, 1f);
        batch.end();
    }

    /** Until the user acts, the console opens on the first pool once there is one. */
    private void startOnPool() {
        if (started) return;
        // The first group that has any pool wins, and its first pool is opened. Empty groups are
        // skipped.
        for (NavGroup group : snap.shell.groups) {
            if (!group.pools.isEmpty()) {
                started = true;
                actions.openPool(group.pools.get(0).id);
                snap = actions.snapshot();
                return;
            }
        }
        // With no pool anywhere, onboarding opens when the policy asks for it. started stays false
        // here, so a pool that appears later is still opened unless the user has acted since.
        if (snap.shell.route != FleetRoute.ONBOARDING && FleetHostPolicy.startsOnOnboarding(snap.onboarding)) {
            actions.navigate(FleetRoute.ONBOARDING);
            snap = actions.snapshot();
        }
    }

    /**
     * Opening a pool stages the slots its accounts hold then; an account that logs in later is
     * staged by opening the pool again, so its tile gets its live frame.
     */
    private void restageLateSlots() {
        PoolScreenModel pool = snap.pool;
        // Only a non-solo pool screen stages slots, so any other route or a solo pool leaves
        // staging alone.
        if (snap.shell.route != FleetRoute.POOL || pool == null || pool.solo) return;
        int[] staged = kernel.stageSlots();
        for (StageTile tile : pool.tiles) {
            // A tile with a real slot (above 0) that the kernel has open but that is not among the
            // staged slots causes a reopen. For example, if slot 3 is open while stageSlots
            // returns {1, 2}, the pool is opened again. At most one reopen happens per frame.
            if (tile.slot > 0 && kernel.isOpen(tile.slot) && !contains(staged, tile.slot)) {
                actions.openPool(pool.poolId);
                snap = actions.snapshot();
                return;
            }
        }
    }

    /**
     * Linear scan by value.
     */
    private static boolean contains(int[] slots, int slot) {
        for (int s : slots) {
            if (s == slot) return true;
        }
        return false;
    }

    private void build() {
        // The sidebar modes go in before the build begins, since the builders below place their
        // content from sidebarOccupiedWidth.
        canvas.setSidebarModes(snap.shell.leftSidebarMode, snap.shell.rightInspectorMode);
        canvas.beginBuild(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The logs view wins over every route, the pool screen included.
        if (logsOpen) {
            TerminalLogsScreen.render(canvas, logs.state());
        } else if (snap.shell.route == FleetRoute.POOL && snap.pool != null) {
            buildPool(snap.pool);
        } else {
            // Routes without a screen of their own show the header and an empty body.
            float x = HeaderRenderer.drawHeaderLeft(canvas, canvas.sidebarOccupiedWidth(), null, 0, null,
                    routeTitle(snap.shell.route), null, null, false, null);
            // Each route without its own screen still gets the logs button, so the logs view is
            // reachable from anywhere.
            FleetWidgets.button(canvas, x, 16f, null, "Nhật ký", 3, FleetHitKind.NAV_TERMINAL_LOGS, null);
            if (snap.shell.route == FleetRoute.ONBOARDING) buildOnboarding(snap.onboarding);
        }
        // Modal content is drawn in order: the palette, the link dialog, then the conflict dialog
        // on top. The layer is switched back to chrome afterwards.
        canvas.setLayer(FleetCanvas.LAYER_MODAL);
        JumpPaletteRenderer.renderJump(canvas, jump);
        if (snap.link != null) buildLink(snap.link);
        JumpPaletteRenderer.renderConflict(canvas, snap.configConflict);
        canvas.setLayer(FleetCanvas.LAYER_CHROME);
        // The canvas measures y downward and the stage upward, so the region's stage y is canvas
        // height minus its top minus its height. For example, height 900, top 64 and region height
        // 836 give 0. The content height runs from the region's top to the body's bottom plus the
        // body padding.
        scroll.updateContent(canvas.scrollX(), canvas.height() - canvas.scrollTopY() - canvas.scrollH(),
                canvas.scrollW(), canvas.scrollH(), canvas.bodyBottom() - canvas.scrollTopY() + FleetTokens.BODY_PAD_Y,
                true);
    }

    private String routeTitle(FleetRoute route) {
        // ACCOUNTS and PROFILES have fixed titles; POOL and any route not listed fall to "Pool".
        switch (route) {
            case OVERVIEW: return snap.overview.title;
            case ROSTER: return snap.roster.title;
            case ACCOUNTS: return "Tài khoản";
            case PROFILES: return "Cấu hình";
            case RESCUE: return snap.rescue.title;
            case ONBOARDING: return snap.onboarding.title;
            default: return "Pool";
        }
    }

    /**
     * Header with the pool's mode switch, the hero's handover, the pool's login and the KPIs, then
     * the seats in rows of three and the chat.
     */
    private void buildPool(PoolScreenModel pool) {
        float left = canvas.sidebarOccupiedWidth();
        boolean offline = false;
        // offline is set when a non-solo pool has any tile without a slot (slot 0 or less). It
        // adds the login button and narrows the title.
        for (StageTile tile : pool.tiles) offline |= !pool.solo && tile.slot <= 0;
        // The overview has no screen here, so the breadcrumb is plain text.
        float x = HeaderRenderer.drawHeaderLeft(canvas, left, snap.overview.title, 0, null,
                pool.title, pool.solo ? null : pool.poolId, pool.paused ? FleetTone.WARN : FleetTone.OK, false,
                pool.hero != null ? pool.hero.statusText : null,
                canvas.width() - 640f - (pool.hero != null ? 240f : 0f) - (offline ? 135f : 0f));
        StageTile first = pool.tiles.isEmpty() ? null : pool.tiles.get(0);
        // The mode switch returns its width. It is keyed by the first tile's account and slot, or
        // null and 0 for an empty pool.
        x += HeaderRenderer.drawPoolModeSeg(canvas, x, 17f, pool.heroSlot > 0, pool.poolId,
                first != null ? first.accountId : null, first != null ? first.slot : 0) + 12f;
        x = FleetWidgets.button(canvas, x, 16f, null, "Nhật ký", 3, FleetHitKind.NAV_TERMINAL_LOGS, null) + 8f;
        if (pool.hero != null) {
            // The hero's handover, the current mode marked.
            x = FleetWidgets.button(canvas, x, 16f, null, "Chỉ xem", pool.handover == HandoverMode.OBSERVE ? 1 : 3,
                    FleetHitKind.HERO_MODE_WATCH, null);
            x = FleetWidgets.button(canvas, x, 16f, null, "Hỗ trợ", pool.handover == HandoverMode.ASSISTED ? 1 : 3,
                    FleetHitKind.HERO_MODE_PILOT, null);
            x = FleetWidgets.button(canvas, x, 16f, null, "Điều khiển",
                    pool.handover == HandoverMode.FULL_MANUAL ? 1 : 3, FleetHitKind.HERO_MODE_MANUAL, null) + 8f;
        }
        if (offline) {
            // The button is drawn with kind 0, and its hit box is added by hit2 so that it carries
            // the LOGIN action name and the pool id.
            float end = FleetWidgets.button(canvas, x, 16f, null, "Đăng nhập pool", 0, 0, null);
            canvas.hit2(x, 16f, end - x, 28f, FleetHitKind.POOL_LOGIN, PoolLoginAction.LOGIN.name(), pool.poolId, 0);
        }
        HeaderRenderer.drawReadoutsRight(canvas, canvas.width() - FleetTokens.BODY_PAD_X, snap.overview.kpis);

        canvas.beginScrollRegion(left, FleetTokens.HEADER_H, canvas.width() - left,
                canvas.height() - FleetTokens.HEADER_H);
        float cx = left + FleetTokens.BODY_PAD_X;
        float cw = canvas.width() - left - FleetTokens.BODY_PAD_X * 2f;
        // Three tiles share the row after two gaps, and the frame is 16:9. For example, cw 1200
        // gives tw = (1200 − 32) / 3 ≈ 389.3 and th = round(219.0) = 219.
        float tw = (cw - GAP * 2f) / 3f;
        float th = Math.round(tw * 9f / 16f);
        // The row pitch comes from MonitorTileRenderer's full tile height, not from th.
        float rowH = MonitorTileRenderer.fullTileHeight(tw);
        float top = FleetTokens.HEADER_H + FleetTokens.BODY_PAD_Y;
        // A non-solo pool always shows at least SEATS seats, padded with empty tiles; a solo pool
        // shows only its tiles. For example, 4 tiles give 6 seats (2 empty), and 8 tiles give 8.
        int seats = pool.solo ? pool.tiles.size() : Math.max(SEATS, pool.tiles.size());
        float bottom = top;
        for (int i = 0; i < seats; i++) {
            // Column is i % 3 and row is i / 3; for example, seat 4 sits in column 1 of row 1.
            float tx = cx + (i % 3) * (tw + GAP);
            float ty = top + (i / 3) * (rowH + GAP);
            if (i < pool.tiles.size()) {
                StageTile tile = pool.tiles.get(i);
                // A tile is focused only when the pool has a hero slot and the tile holds it.
                boolean focused = pool.heroSlot > 0 && tile.slot == pool.heroSlot;
                MonitorTileRenderer.drawTile(canvas, tile, tx, ty, tw, th, false, focused, tile.slot <= 0,
                        tile.zoneText, FleetHitKind.FOCUS_HERO, pool.solo ? null : pool.poolId, i);
            } else {
                MonitorTileRenderer.drawEmptySlotTile(canvas, pool.poolId, i, tx, ty, tw, th,
                        MonitorTileRenderer.UMD_H_FULL);
            }
            // After the loop, bottom is the lower edge of the last row; the chat box sits GAP
            // below it.
            bottom = ty + rowH;
        }
        if (FleetChatInput.availableIn(snap)) {
            float y = bottom + GAP;
            float sendW = FleetWidgets.buttonWidth(canvas, null, "Gửi", 1);
            float boxW = cw - sendW - 8f;
            // An empty box shows the pool's placeholder in the dim INK_3 colour.
            boolean empty = chat.text().isEmpty();
            canvas.fillRect(cx, y, boxW, 28f, FleetTokens.WELL);
            canvas.strokeRect(cx, y, boxW, 28f, 1f, chat.focused() ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
            canvas.textVCenter(fonts.bodyRegular, TextFit.ellipsize(text, fonts.bodyRegular,
                    empty ? pool.chat.placeholder : chat.text(), boxW - 20f), cx + 10f, y, 28f,
                    empty ? FleetTokens.INK_3 : FleetTokens.INK);
            // A click on the box focuses the chat; activate drops that focus on every other kind
            // except send.
            canvas.hit(cx, y, boxW, 28f, FleetHitKind.FOCUS_CHAT, null, 0);
            FleetWidgets.button(canvas, cx + boxW + 8f, y, null, "Gửi", 1, FleetHitKind.SEND_CHAT, null);
        }
        // Closes the scroll region opened for the seats.
        canvas.endScrollRegion();
    }

    /**
     * Under the header's title: the subtitle, the steps (index and frame in the step's tone) with
     * their action buttons, and the note. OPEN_ROSTER leads to a page the console cannot draw: no
     * button.
     */
    private void buildOnboarding(OnboardingModel m) {
        float left = canvas.sidebarOccupiedWidth();
        canvas.beginScrollRegion(left, FleetTokens.HEADER_H, canvas.width() - left,
                canvas.height() - FleetTokens.HEADER_H);
        float x = left + FleetTokens.BODY_PAD_X;
        float y = FleetTokens.HEADER_H + FleetTokens.BODY_PAD_Y;
        canvas.text(fonts.bodyRegular, m.subtitle, x, y, FleetTokens.INK_2);
        y += 36f;
        for (OnboardingStep step : m.steps) {
            Color tone = FleetTokens.toneColor(step.tone);
            // Only done and current steps get a frame in their tone; the rest use the plain line
            // colour.
            Color frame = step.done || step.current ? tone : FleetTokens.LINE;
            canvas.roundRect(x, y, 600f, 60f, FleetTokens.RADIUS_CARD, step.current ? FleetTokens.RAISE : FleetTokens.WELL,
                    frame);
            canvas.roundRect(x + 16f, y + 16f, 28f, 28f, FleetTokens.RADIUS_CTL, FleetTokens.toneWash(step.tone), tone);
            canvas.textBoxCenter(fonts.bodySemiBold, String.valueOf(step.index), x + 16f, y + 16f, 28f, 28f, tone);
            canvas.text(fonts.bodySemiBold, step.title, x + 60f, y + 12f, FleetTokens.INK);
            canvas.text(fonts.smallRegular, step.detail, x + 60f, y + 32f, FleetTokens.INK_2);
            if (step.action != OnboardingAction.OPEN_ROSTER) {
                float w = FleetWidgets.buttonWidth(canvas, null, step.actionLabel, 0);
                // The button is right-aligned 16 px inside the 600-wide card, at x + 584 − w. The
                // current step's button uses style 1.
                FleetWidgets.button(canvas, x + 584f - w, y + 16f, null, step.actionLabel, step.current ? 1 : 0,
                        FleetHitKind.ONBOARDING_ACTION, step.action.name());
            }
            // Steps are 72 apart: the 60-high card plus 12 of space.
            y += 72f;
        }
        canvas.text(fonts.smallRegular, m.note, x, y + 4f, FleetTokens.INK_3);
        canvas.endScrollRegion();
    }

    /**
     * The link dialog, drawn as the conflict dialog is: headline, code and QR of the url, the
     * url, status and time left, progress, the account rows, the fill-pools toggle and the buttons.
     */
    private void buildLink(LinkSessionModel m) {
        canvas.fillRect(0, 0, canvas.width(), canvas.height(), FleetTokens.BACKDROP);
        // Id 0 catches clicks outside the dialog, so they do not reach the widgets under it.
        canvas.hit(0, 0, canvas.width(), canvas.height(), 0, null, 0);
        // The dialog grows 24 per account row; for example, 3 accounts give 336 + 72 = 408.
        float w = 640f, h = 336f + 24f * m.accounts.size();
        // Centred horizontally, and vertically when it fits, but never closer than 20 to the top.
        float x = (canvas.width() - w) * 0.5f, y = Math.max(20f, (canvas.height() - h) * 0.5f);
        canvas.roundRect(x, y, w, h, FleetTokens.RADIUS_DIALOG, FleetTokens.RAISE, FleetTokens.LINE_STRONG);
        canvas.text(fonts.sectionTitle, m.headline, x + 24f, y + 20f, FleetTokens.INK);
        canvas.texture(canvas.qr.regionFor(m.url), x + 24f, y + 56f, 176f, 176f, FleetTokens.WHITE);
        float cx = x + 224f, cw = w - 248f;
        canvas.text(fonts.tableHead, "MÃ LIÊN KẾT", cx, y + 60f, FleetTokens.INK_3);
        canvas.text(fonts.monoKpi16, m.code, cx, y + 78f, FleetTokens.AMBER);
        canvas.text(fonts.smallRegular, "Mã xác minh: " + m.verificationCode, cx, y + 104f, FleetTokens.INK_2);
        canvas.text(fonts.mono11, TextFit.ellipsize(text, fonts.mono11, m.url, cw), cx, y + 128f, FleetTokens.INK_2);
        // The time left is appended only when its text is non-empty.
        String status = m.remainingText.isEmpty() ? m.statusText : m.statusText + " · " + m.remainingText;
        canvas.text(fonts.bodyMedium, TextFit.ellipsize(text, fonts.bodyMedium, status, cw), cx, y + 156f,
                FleetTokens.toneTextColor(m.statusTone));
        canvas.fillRect(cx, y + 184f, cw, 6f, FleetTokens.METER_BG);
        // The fill is cw scaled by m.progress, so 0.5 fills half the track.
        canvas.fillRect(cx, y + 184f, cw * m.progress, 6f, FleetTokens.toneColor(m.statusTone));
        if (m.progressText != null) canvas.text(fonts.smallRegular, m.progressText, cx, y + 200f, FleetTokens.INK_3);
        float ry = y + 248f;
        for (LinkAccountRow row : m.accounts) {
            canvas.fillRect(x + 24f, ry + 6f, 8f, 8f, FleetTokens.toneColor(row.tone));
            canvas.text(fonts.bodyRegular, row.name, x + 42f, ry, FleetTokens.INK);
            canvas.text(fonts.mono11, row.loginText, x + 240f, ry + 2f, FleetTokens.INK_2);
            canvas.text(fonts.mono11, row.slotText, x + 400f, ry + 2f, FleetTokens.INK_2);
            canvas.text(fonts.smallRegular, row.poolText, x + 460f, ry, FleetTokens.INK_2);
            ry += 24f;
        }
        // The button row sits 48 above the dialog's bottom, with a divider 12 above the row.
        float by = y + h - 48f;
        canvas.hLine(x, by - 12f, w, FleetTokens.LINE);
        canvas.roundRect(x + 24f, by + 6f, 16f, 16f, FleetTokens.RADIUS_CTL,
                m.fillPools ? FleetTokens.AMBER : FleetTokens.WELL, FleetTokens.LINE_STRONG);
        canvas.textVCenter(fonts.bodyRegular, "Xếp vào pool", x + 48f, by, 28f, FleetTokens.INK);
        // intArg is the value to set: 1 while the toggle is off, 0 while it is on.
        canvas.hit(x + 24f, by, 130f, 28f, FleetHitKind.SET_LINK_FILL_POOLS, null, m.fillPools ? 0 : 1);
        // Each button starts 8 after the previous one ends, from the x it returns.
        float bx = FleetWidgets.button(canvas, x + 170f, by, null, "Mở trên máy này", 0,
                FleetHitKind.OPEN_LINK_ON_DEVICE, null);
        bx = FleetWidgets.button(canvas, bx + 8f, by, null, "Sao chép URL", 0, FleetHitKind.COPY_LINK_URL, null);
        bx = FleetWidgets.button(canvas, bx + 8f, by, null, "Hủy", 5, FleetHitKind.REJECT_DEVICE_LINK, null);
        FleetWidgets.button(canvas, bx + 8f, by, null, "Đóng", 1, FleetHitKind.FINISH_DEVICE_LINK, null);
    }

    /** A click on a hit box: the kinds the console handles itself, the rest through the presenter. */
    private void activate(FleetCanvas.HitBox h) {
        // Clicks on the onboarding page (the link it starts) leave the console to open the first pool.
        if (snap.shell.route != FleetRoute.ONBOARDING) started = true;
        // Any click except on the chat box or its send button drops chat focus.
        if (h.kind != FleetHitKind.FOCUS_CHAT && h.kind != FleetHitKind.SEND_CHAT) chat.setFocused(false);
        switch (h.kind) {
            case FleetHitKind.OPEN_JUMP, FleetHitKind.FOCUS_SEARCH -> openJump();
            // Clears the query and resets the selection to 0, keeping the palette's open state.
            case FleetHitKind.CLEAR_SEARCH -> jump.set(jump.isOpen(), "", 0);
            case FleetHitKind.CLOSE_MODAL -> jump.setOpen(false);
            case FleetHitKind.JUMP_PICK -> {
                // Picking also leaves the logs view, so the picked page is the one shown.
                jump.pickAndClose(h.intArg, snap, actions);
                logsOpen = false;
            }
            case FleetHitKind.FOCUS_CHAT -> chat.setFocused(true);
            case FleetHitKind.SEND_CHAT -> sendChat();
            case FleetHitKind.CYCLE_HERO_PREV -> actions.cyclePool(-1);
            case FleetHitKind.CYCLE_HERO_NEXT -> actions.cyclePool(1);
            case FleetHitKind.NAV_TERMINAL_LOGS -> logsOpen = true;
            // A failed export is swallowed, so the click has no effect.
            case FleetHitKind.EXPORT_DIAGNOSTICS -> {
                try {
                    logs.exportZip();
                } catch (IOException e) {
                    // The view keeps its last banner; nothing was written.
                }
            }
            case FleetHitKind.COPY_TRACE_ID -> logs.copyTraceId();
            case FleetHitKind.LOG_FILTER_CHIP -> logs.selectFilter(h.intArg);
            case FleetHitKind.LOG_VIEW_MODE -> logs.selectViewMode(h.intArg);
            case FleetHitKind.LOG_TOGGLE_PAUSE -> logs.togglePause();
            case FleetHitKind.LOG_CLEAR_VIEW -> logs.clear();
            case FleetHitKind.LOG_SELECT_ROW -> logs.selectRow(h.intArg);
            case FleetHitKind.LOG_COPY_RAW -> logs.copyRaw();
            case FleetHitKind.LOG_PUSH_CLOUDFLARE -> logs.push();
            case FleetHitKind.LOG_SCROLL_BOTTOM -> {
                logs.follow();
                // Following the tail and scrolling the pane to the bottom go together.
                scroll.requestScrollToBottom();
            }
            default -> {
                // Navigation leaves the logs view.
                if (h.kind >= FleetHitKind.NAV_OVERVIEW && h.kind <= FleetHitKind.BACK_TO_GRID) logsOpen = false;
                // Kinds not handled here go to the presenter along with the current snapshot.
                FleetActionHits.forward(h, actions, snap);
            }
        }
    }

    private void dismiss() {
        // Removes one layer per call: the palette if it is open, otherwise the chat focus, and the
        // logs view only when setFocused(false) returns false.
        if (jump.isOpen()) jump.setOpen(false);
        else if (!chat.setFocused(false)) logsOpen = false;
    }

    private void openJump() {
        jump.setOpen(true);
        // The list is refreshed from the current snapshot as the palette opens.
        jump.refresh(snap);
    }

    private void sendChat() {
        String line = chat.take();
        // A null line, or a snapshot where chat is not available, sends nothing.
        if (line == null || !FleetChatInput.availableIn(snap)) return;
        // Like a click, the send runs inside its own trace.
        try (TraceContext trace = TraceContext.open(null, null)) {
            actions.sendChat(snap.pool.chat.selectedChannel, line);
        }
    }

    /** The console's own input: hit boxes, Ctrl+J, Esc, typing into the palette or the chat, the wheel. */
    private final InputProcessor console = new InputAdapter() {
        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            // The pointer is recorded as pressed before the hit lookup.
            canvas.setPointer(x, y, true);
            FleetCanvas.HitBox h = canvas.findHit(x, y);
            // A press on no hit box drops chat focus and returns false, so the stage's scroll pane
            // gets it.
            if (h == null) {
                chat.setFocused(false);
                return false;
            }
            // Finds h's index by identity, and each matching index is passed to a dispatcher built
            // for the pressed button.
            for (int i = 0; i < canvas.hitCount(); i++) {
                if (canvas.hitAt(i) == h) new FleetStageDispatcher(button).accept(i);
            }
            // Returning true keeps the press from reaching the stage.
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            canvas.setPointer(x, y, false);
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            canvas.setPointer(x, y, true);
            return false;
        }

        @Override
        public boolean mouseMoved(int x, int y) {
            canvas.setPointer(x, y, false);
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            // Each wheel step scrolls 48 px; returning true keeps the stage from scrolling as
            // well.
            scroll.scrollByPixels(amountY * 48f);
            return true;
        }

        @Override
        public boolean keyDown(int keycode) {
            // Control is only tracked, and returning false lets other processors see it.
            if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) {
                ctrl = true;
                return false;
            }
            // Ctrl+J toggles the palette and counts as a user action, so startOnPool stops
            // redirecting.
            if (ctrl && keycode == Input.Keys.J) {
                started = true;
                if (jump.isOpen()) jump.setOpen(false);
                else openJump();
                return true;
            }
            // Esc is consumed only when there is something to dismiss; otherwise it passes on.
            if (keycode == Input.Keys.ESCAPE && (jump.isOpen() || chat.focused() || logsOpen)) {
                dismiss();
                return true;
            }
            if (jump.isOpen() && (keycode == Input.Keys.UP || keycode == Input.Keys.DOWN)) {
                jump.step(keycode == Input.Keys.UP ? -1 : 1, snap);
                return true;
            }
            // Ctrl+V pastes the clipboard only while the chat is focused.
            if (chat.focused() && ctrl && keycode == Input.Keys.V) {
                chat.paste(Gdx.app.getClipboard().getContents());
                return true;
            }
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.CONTROL_LEFT || keycode == Input.Keys.CONTROL_RIGHT) ctrl = false;
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            // Characters that arrive while Control is held, such as the one for Ctrl+J, are not
            // typed into the palette or the chat.
            if (ctrl) return false;
            if (jump.isOpen()) {
                started = true;
                jump.onChar(character, snap, actions);
                // The list follows the query; Enter picked and closed, showing the pool page.
                if (jump.isOpen()) jump.refresh(snap);
                else logsOpen = false;
                return true;
            }
            if (chat.focused()) {
                // Either '\n' or '\r' sends the line; every other character is typed into the
                // chat.
                if (character == '\n' || character == '\r') sendChat();
                else chat.type(character);
                return true;
            }
            return false;
        }
    };

    private NsoSession heroSession() {
        // Only a pool with a hero slot above 0 has a hero, and the kernel may still return null
        // for that slot.
        return snap != null && snap.pool != null && snap.pool.heroSlot > 0 ? kernel.session(snap.pool.heroSlot) : null;
    }

    // ---- FleetInputRouter.Host

    @Override
    public boolean heroScreenRect(float[] out) {
        // Returns false when the last build marked no hero tile.
        if (!canvas.hero.read(out)) return false;
        // The hero tile is body content, marked in document space.
        out[1] -= canvas.scrollY();
        return true;
    }

    @Override
    public int canvasWidth() {
        NsoSession hero = heroSession();
        // Without a hero the size is 1, so callers never get 0.
        return hero != null ? hero.canvasWidth() : 1;
    }

    @Override
    public int canvasHeight() {
        NsoSession hero = heroSession();
        return hero != null ? hero.canvasHeight() : 1;
    }

    /** The kernel sizes each session's window to its canvas. */
    @Override
    public int windowWidth() {
        // The window size is the canvas size.
        return canvasWidth();
    }

    @Override
    public int windowHeight() {
        return canvasHeight();
    }

    @Override
    public boolean keyboardCaptured() {
        // While the palette is open or the chat is focused, keys stay with the console.
        return jump.isOpen() || chat.focused();
    }

    @Override
    public boolean gameInputAllowed() {
        NsoSession hero = heroSession();
        // Game input needs the logs view closed, a hero session, and the policy's approval given
        // whether the hero slot is open.
        return !logsOpen && hero != null
                && FleetHostPolicy.allowsGameInput(snap, snap.pool.heroSlot, kernel.isOpen(snap.pool.heroSlot));
    }

    @Override
    public boolean modalOpen() {
        // Before the first render snap is null, so only the palette counts as a modal.
        return jump.isOpen() || (snap != null && (snap.configConflict != null || snap.link != null));
    }

    @Override
    public void gamePressed() {
        // A press into the game drops chat focus, so later typing goes to the game.
        chat.setFocused(false);
    }

    @Override
    public void releaseGameInput() {
        NsoSession hero = heroSession();
        if (hero != null) hero.releaseHeldKeys();
    }

    // ---- Screen

    @Override
    public void resize(int width, int height) {
        // true recentres the camera, so (0, 0) stays at the bottom-left after a resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // shown is cleared only while it still points here, so a console shown later is left in
        // place.
        if (shown == this) shown = null;
    }

    @Override
    public void dispose() {
        // Hiding first detaches the static entry points before anything is disposed; the white
        // texture, which the icons draw with, is disposed last.
        hide();
        stage.dispose();
        avatars.close();
        qr.dispose();
        icons.dispose();
        fonts.dispose();
        white.dispose();
    }
}

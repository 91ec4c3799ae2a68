/*
 * Runs the real desktop launcher in one LWJGL3 window through a new user's start, then checks the
 * fleet console's jobs and rules on the pool screen that start produces. start() runs once: it
 * opens the window on its own thread, lets a second thread confirm the link as the web user, and
 * waits until the link has filled a pool with two live tiles. Tests act only through gl(), which
 * runs a task on the render thread and waits for it, and through click, key and type, which feed
 * the root's input processor. All tests share this one application, so those that leave the pool
 * screen or change the handover put it back.
 */
package xyz.torravia.multi.ui.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import xyz.torravia.desktop.DesktopLauncher;
import xyz.torravia.desktop.stub.SeededConsole;
import xyz.torravia.multi.fleet.FleetSlots;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.ui.fleet.avatar.AvatarCache;
import xyz.torravia.multi.ui.fleet.avatar.AvatarCapture;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.LinkAccountRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.shell.JumpPalette;
import xyz.torravia.multi.ui.fleet.shell.JumpPaletteRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;
import xyz.torravia.multi.vault.HostVaults;

/**
 * The desktop start under Xvfb: the launcher's own objects in one LWJGL3 window, against the fleet
 * web service stand-in seeded with a web user who has linked alice and bob and has no config
 * document. The user starts the link on the onboarding page; the web user confirms its code.
 */
public class DesktopStartTest {
    /**
     * Set once in start(), shared by every test, and closed in stop().
     */
    static FleetWebServiceStandIn server;
    static DesktopLauncher app;
    static Thread window;

    @BeforeClass
    public static void start() throws Exception {
        // The launcher gets a fresh temporary data directory under target, so the console starts
        // with no stored state.
        server = SeededConsole.seededServer("alice", "bob");
        app = SeededConsole.launcher(server, Files.createTempDirectory(
                Files.createDirectories(Paths.get("target", "desktop-tests")), "data"));
        // The Lwjgl3Application constructor runs the window loop and returns only on exit, hence
        // its own thread, which stop() joins.
        window = new Thread(() -> new Lwjgl3Application(app, app.config()), "desktop-window");
        window.start();
        Thread web = new Thread(() -> SeededConsole.confirm(app), "stand-in-web-user");
        // A daemon, so this thread cannot keep the JVM running.
        web.setDaemon(true);
        web.start();
        while (Gdx.app == null) Thread.sleep(50);
        // Job 1: a fresh data directory opens on the onboarding page, whose link step opens the
        // link dialog with its code and the QR of its url (the only white on the screen).
        await("the onboarding page", () -> app.presenter().snapshot().shell.route == FleetRoute.ONBOARDING, 60_000L);
        // Two frames let the page draw before its hit boxes are counted.
        frames(2);
        assertEquals(3, count(FleetHitKind.ONBOARDING_ACTION));
        startLinkFromOnboarding();
        // The link code is eight characters long.
        assertEquals(8, gl(() -> app.presenter().snapshot().link.code).length());
        Pixmap shot = gl(DesktopStartTest::screenshot);
        // An RGBA8888 value of -1 is 0xFFFFFFFF, opaque white.
        int white = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) white += shot.getPixel(x, y) == -1 ? 1 : 0;
        }
        shot.dispose();
        // The count must fall strictly between a quarter and three quarters of a 176 by 176
        // square, 7744 and 23232 pixels.
        assertTrue(white + " white pixels", white > 176 * 176 / 4 && white < 176 * 176 * 3 / 4);
        // Once the web user confirms, both accounts arrive as the link's batch, log in one after the
        // other and fill a pool, which the console opens behind the dialog.
        await("two tiles with live frames", () -> {
            FleetUiSnapshot s = app.presenter().snapshot();
            // The wait ends on the pool route with exactly two tiles, each on a positive slot with
            // a kernel frame; the batch gets 90 s to log in.
            if (s.shell.route != FleetRoute.POOL || s.pool == null || s.pool.tiles.size() != 2) return false;
            for (StageTile t : s.pool.tiles) {
                if (t.slot <= 0 || app.kernel().frame(t.slot) == null) return false;
            }
            return true;
        }, 90_000L);
        press(hit(FleetHitKind.FINISH_DEVICE_LINK, 0));
        // Finishing closes the dialog, and the snapshot then holds no link.
        assertNull(gl(() -> app.presenter().snapshot().link));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Exit is posted to the render thread; the join waits up to 20 s for the window thread.
        if (Gdx.app != null) Gdx.app.postRunnable(() -> Gdx.app.exit());
        if (window != null) window.join(20_000L);
        if (server != null) server.close();
        // Clears the vault install and both endpoint properties so nothing carries into other
        // classes in this JVM.
        HostVaults.clear();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
        System.clearProperty(LinkEndpoint.BASE_PROPERTY);
    }

    // ---- jobs

    @Test
    public void startEndsOnTheFilledPoolWithHeaderAndTwoLiveTiles() throws Exception {
        FleetUiSnapshot s = gl(() -> app.presenter().snapshot());
        assertEquals("Pool 1", s.pool.title);
        Pixmap shot = gl(DesktopStartTest::screenshot);
        // The shot is kept as a PNG under target.
        PixmapIO.writePNG(new FileHandle("target/fleet-console-start.png"), shot);
        // The header's bottom line.
        assertEquals(Color.rgba8888(FleetTokens.LINE), shot.getPixel(700, 59));
        for (StageTile tile : s.pool.tiles) {
            FleetCanvas.HitBox h = hit(FleetHitKind.FOCUS_HERO, tile.slot);
            // The tile's height less 42 px is the part sampled for the game's frame.
            float screenH = h.h - 42f;
            // The game's frame covers the tile: some of its pixels are not the simulated screen's.
            boolean live = false;
            // Nine samples at quarter points; one sample off all three monitor colours is enough
            // to call the tile live.
            for (int i = 1; i <= 3; i++) {
                for (int j = 1; j <= 3; j++) {
                    int c = shot.getPixel((int) (h.x + h.w * i / 4f), (int) (h.y + screenH * j / 4f));
                    live |= !near(c, FleetTokens.MON_TOP) && !near(c, FleetTokens.MON_MID)
                            && !near(c, FleetTokens.MON_BOTTOM);
                }
            }
            assertTrue("live frame in the tile of slot " + tile.slot, live);
        }
        shot.dispose();
    }

    @Test
    public void aPressInsideTheHeroTileReachesTheHeroGameOutsideItTheConsole() throws Exception {
        int hero = focusAlice();
        // The header's handover control: assisted lets the hero's game take presses.
        press(hit(FleetHitKind.HERO_MODE_PILOT, 0));
        float[] r = gl(() -> {
            float[] out = new float[4];
            // Fills x, y, width and height of the hero's game area and returns whether there is
            // one.
            assertTrue(app.root().heroScreenRect(out));
            return out;
        });
        // A point a quarter across and halfway down the game area.
        int x = (int) (r[0] + r[2] * 0.25f);
        int y = (int) (r[1] + r[3] * 0.5f);
        click(x, y);
        int[] canvas = gl(() -> new int[] {app.kernel().session(hero).canvasWidth(),
                app.kernel().session(hero).canvasHeight()});
        // The press scales to the game canvas: a rect at x 100, 400 wide, over an 800-wide canvas
        // maps a click at 200 to floor(100 / 400 * 800) = 200.
        assertEquals((int) Math.floor((x - r[0]) / r[2] * canvas[0]), s1.GameCanvas.px);
        assertEquals((int) Math.floor((y - r[1]) / r[3] * canvas[1]), s1.GameCanvas.py);

        // Outside the hero tile the console takes the press: bob's tile becomes the hero.
        int bob = slotOf("bob");
        FleetCanvas.HitBox other = hit(FleetHitKind.FOCUS_HERO, bob);
        // Reset to -1, so a press reaching the game would overwrite it.
        s1.GameCanvas.px = -1;
        // 20 px below the top of bob's tile, outside the hero's game area.
        click((int) (other.x + other.w / 2), (int) (other.y + 20));
        assertEquals(-1, s1.GameCanvas.px);
        // The console took the press and made bob's slot the hero.
        assertEquals(bob, heroSlot());

        // Watching only: a press on the hero tile goes to the console, the game gets nothing.
        focusAlice();
        // Watch mode: the same point in the game area now reaches only the console.
        press(hit(FleetHitKind.HERO_MODE_WATCH, 0));
        click(x, y);
        assertEquals(-1, s1.GameCanvas.px);
    }

    @Test
    public void thePoolLoginControlLogsTheOfflineAccountsInAndIsGoneOnceAllAreIn() throws Exception {
        String pool = gl(() -> app.presenter().snapshot().pool.poolId);
        gl(() -> {
            // STOP logs the pool's accounts out; their tiles then report slot 0.
            app.presenter().poolLogin(pool, PoolLoginAction.STOP);
            return null;
        });
        // The pool's tiles: alice, then bob.
        await("both accounts offline", () -> app.presenter().snapshot().pool.tiles.get(0).slot == 0
                && app.presenter().snapshot().pool.tiles.get(1).slot == 0, 30_000L);
        // The pool login control shows while accounts are offline.
        press(hit(FleetHitKind.POOL_LOGIN, 0));
        // They log in again in tile order, taking slots 1 and 2, and each needs a frame.
        await("alice and bob back in slots 1 and 2", () -> app.presenter().snapshot().pool.tiles.get(0).slot == 1
                && app.presenter().snapshot().pool.tiles.get(1).slot == 2
                && app.kernel().frame(1) != null && app.kernel().frame(2) != null, 90_000L);
        frames(2);
        // With all accounts in, the control draws no box.
        assertEquals(0, count(FleetHitKind.POOL_LOGIN));
    }

    @Test
    public void thePaletteNarrowsAsYouTypeAndEnterFromAnyPageShowsThePickedTile() throws Exception {
        focusAlice();
        press(hit(FleetHitKind.NAV_TERMINAL_LOGS, 0));
        // The logs view over a route with no screen of its own.
        gl(() -> {
            // The overview route under the open logs view; the palette must still lead back to the
            // pool.
            app.presenter().navigate(FleetRoute.OVERVIEW);
            return null;
        });
        // Ctrl+J as the window sends it: control down, J down and up, control up.
        key(Input.Keys.CONTROL_LEFT, true);
        key(Input.Keys.J, true);
        key(Input.Keys.J, false);
        key(Input.Keys.CONTROL_LEFT, false);
        // One row per tile: alice and bob.
        assertEquals(2, count(FleetHitKind.JUMP_PICK));
        type("bo");
        assertEquals(1, count(FleetHitKind.JUMP_PICK));
        // Two backspaces clear "bo"; "zzz" matches no account.
        type("\b\bzzz");
        // No rows: the palette shows its no-match line in their place.
        assertEquals(0, count(FleetHitKind.JUMP_PICK));
        // Five backspaces clear "zzz" and press twice on an empty query, then "bob" and Enter pick
        // bob.
        type("\b\b\b\b\bbob\n");
        assertEquals(FleetRoute.POOL, gl(() -> app.presenter().snapshot().shell.route));
        // The pick closed the logs view too, so no log rows are drawn.
        assertEquals(0, count(FleetHitKind.LOG_SELECT_ROW));
        assertEquals(slotOf("bob"), heroSlot());
        // hit throws AssertionError when no such box exists, so this asserts bob's tile is drawn.
        hit(FleetHitKind.FOCUS_HERO, slotOf("bob"));
    }

    @Test
    public void gridModeLeavesTheKernelWithoutAHero() throws Exception {
        int alice = focusAlice();
        assertEquals(alice, (int) gl(() -> app.kernel().focusedSlot()));
        // Back to the grid leaves no hero, in the pool model and in the kernel alike.
        press(hit(FleetHitKind.BACK_TO_GRID, 0));
        assertEquals(0, heroSlot());
        assertEquals(0, (int) gl(() -> app.kernel().focusedSlot()));
    }

    @Test
    public void ctrlJTypingPartOfANameAndEnterFocusesThatTileEscCloses() throws Exception {
        focusAlice();
        key(Input.Keys.CONTROL_LEFT, true);
        key(Input.Keys.J, true);
        key(Input.Keys.J, false);
        key(Input.Keys.CONTROL_LEFT, false);
        assertTrue(gl(() -> app.root().modalOpen()));
        // A partial name and Enter focus the one match and close the palette.
        type("bo\n");
        assertFalse(gl(() -> app.root().modalOpen()));
        assertEquals(slotOf("bob"), heroSlot());

        key(Input.Keys.CONTROL_LEFT, true);
        key(Input.Keys.J, true);
        key(Input.Keys.J, false);
        key(Input.Keys.CONTROL_LEFT, false);
        assertTrue(gl(() -> app.root().modalOpen()));
        // Esc alone closes it; no key-up is sent.
        key(Input.Keys.ESCAPE, true);
        assertFalse(gl(() -> app.root().modalOpen()));
    }

    @Test
    public void aLineTypedIntoTheChatAndEnterReachesTheHeroSlot() throws Exception {
        focusAlice();
        FleetCanvas.HitBox box = hit(FleetHitKind.FOCUS_CHAT, 0);
        // Clicked 20 px into the chat field at mid height.
        click((int) (box.x + 20), (int) (box.y + box.h / 2));
        // Counted before typing, so the wait sees only the new line.
        int before = gl(() -> s1.Session_ME.gI().sent.size());
        type("xin chao\n");
        // Enter sends the line; the sent list must grow within 10 s.
        await("the chat line in the game", () -> s1.Session_ME.gI().sent.size() > before, 10_000L);
    }

    @Test
    public void theLogsViewListsTheTraceRowsAndAFilterChipNarrowsThem() throws Exception {
        // The log holds the link (a LINK event) and, after this, commands to both slots.
        gl(() -> {
            // Pausing sends commands to both slots, adding log rows.
            app.presenter().pauseAll();
            return null;
        });
        FleetCanvas.HitBox open = hit(FleetHitKind.NAV_TERMINAL_LOGS, 0);
        click((int) (open.x + open.w / 2), (int) (open.y + open.h / 2));
        // At least three rows: the link event and the two commands.
        await("the commands in the view", () -> app.presenter().logs().state().rows.size() >= 3, 10_000L);
        frames(2);
        int all = count(FleetHitKind.LOG_SELECT_ROW);
        // Each row in the view's state draws exactly one select-row box.
        assertEquals((int) gl(() -> app.presenter().logs().state().rows.size()), all);

        FleetCanvas.HitBox linkChip = hit(FleetHitKind.LOG_FILTER_CHIP, TerminalLogsViewState.FILTER_HTTP);
        // The click lands 4 px inside the chip's top-left corner.
        click((int) (linkChip.x + 4), (int) (linkChip.y + 4));
        int narrowed = count(FleetHitKind.LOG_SELECT_ROW);
        // The HTTP filter keeps some rows but not all.
        assertTrue(narrowed + " of " + all, narrowed >= 1 && narrowed < all);

        key(Input.Keys.ESCAPE, true);
        // Esc closes the view, so no row box remains.
        assertEquals(0, count(FleetHitKind.LOG_SELECT_ROW));
    }

    @Test
    public void theLinkDialogsCopyPutsTheUrlOnTheClipboardAndCancelEndsTheSession() throws Exception {
        // Kept to return to the pool once the dialog closes.
        String pool = gl(() -> app.presenter().snapshot().pool.poolId);
        startLinkFromOnboarding();
        String url = gl(() -> app.presenter().snapshot().link.url);
        press(hit(FleetHitKind.COPY_LINK_URL, 0));
        // The clipboard is read on the render thread.
        assertEquals(url, gl(() -> Gdx.app.getClipboard().getContents()));

        press(hit(FleetHitKind.REJECT_DEVICE_LINK, 0));
        // Reject ends the session; the dialog stays, showing the ended status.
        assertEquals("Phiên liên kết đã kết thúc", gl(() -> app.presenter().snapshot().link.statusText));
        // No further polls: the batch the web user's confirmation queues is never fetched.
        int before = server.unacknowledgedItems();
        // The web user's confirmation succeeds and queues unacknowledged items.
        assertTrue(SeededConsole.confirm(app));
        int queued = server.unacknowledgedItems();
        assertTrue(queued > before);
        // The count must hold through three poll periods, so nothing fetched the batch.
        Thread.sleep(3 * DeviceLinkClient.POLL_MS);
        assertEquals(queued, server.unacknowledgedItems());
        press(hit(FleetHitKind.FINISH_DEVICE_LINK, 0));
        // Reopening the pool puts the shared window back on the pool screen.
        openPool(pool);
    }

    @Test
    public void withFillPoolsOffTheBatchsNewAccountsStayInTheQueueAndTheDialogCountsThoseThatEntered()
            throws Exception {
        // carol takes the last of the three slots; dave finds none.
        server.addPlayer(1003, "carol", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA3");
        server.linkPlayer(1003, "owner", "carol", false);
        server.addPlayer(1004, "dave", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA4");
        server.linkPlayer(1004, "owner", "dave", false);
        String pool = gl(() -> app.presenter().snapshot().pool.poolId);
        startLinkFromOnboarding();
        // Fill-pools goes off before the web user confirms.
        press(hit(FleetHitKind.SET_LINK_FILL_POOLS, 0));
        assertFalse(gl(() -> app.presenter().snapshot().link.fillPools));
        assertTrue(SeededConsole.confirm(app));
        // Up to 60 s for carol's row to show a slot.
        await("carol in the game", () -> app.presenter().snapshot().link.accounts.stream()
                .anyMatch(r -> r.name.equals("carol") && r.hasSlot), 60_000L);
        LinkSessionModel m = gl(() -> app.presenter().snapshot().link);
        assertEquals("3 tài khoản đã vào game", m.statusText);
        for (LinkAccountRow row : m.accounts) {
            // With fill-pools off, carol and dave both show the queue text, whether or not they
            // got a slot.
            if (row.name.equals("carol") || row.name.equals("dave")) assertEquals("Hàng chờ", row.poolText);
        }
        press(hit(FleetHitKind.FINISH_DEVICE_LINK, 0));
        openPool(pool);
    }

    @Test
    public void aLinePrintedDuringTheRunShowsInTheRawStdoutTab() throws Exception {
        // nanoTime makes the line unique, so no earlier print can satisfy the wait.
        String line = "raw stdout line " + System.nanoTime();
        System.out.println(line);
        await("the line in the raw tab", () -> Arrays.asList(app.presenter().logs().state().rawStdoutLines)
                .contains(line), 10_000L);
    }

    // ---- rules the jobs rest on

    @Test
    public void anOpenPaletteOrLogsViewKeepsPressesOnTheHeroTileFromTheGame() throws Exception {
        focusAlice();
        gl(() -> {
            // Full manual handover lets the hero's game take input.
            app.presenter().setHandover(HandoverMode.FULL_MANUAL);
            return null;
        });
        frames(2);
        float[] r = gl(() -> {
            float[] out = new float[4];
            app.root().heroScreenRect(out);
            return out;
        });
        // With nothing open over the pool, game input is allowed.
        assertTrue(gl(() -> app.root().gameInputAllowed()));
        key(Input.Keys.CONTROL_LEFT, true);
        key(Input.Keys.J, true);
        key(Input.Keys.J, false);
        key(Input.Keys.CONTROL_LEFT, false);
        // Reset before the press, so any press reaching the game would change it.
        s1.GameCanvas.px = -1;
        // 5 px inside the game area's top-left corner, under the open palette.
        click((int) (r[0] + 5), (int) (r[1] + 5));
        assertEquals(-1, s1.GameCanvas.px);
        // The press landed on the palette's backdrop, which closes it.
        assertFalse(gl(() -> app.root().modalOpen()));

        FleetCanvas.HitBox open = hit(FleetHitKind.NAV_TERMINAL_LOGS, 0);
        click((int) (open.x + open.w / 2), (int) (open.y + open.h / 2));
        frames(2);
        // The open logs view alone blocks game input.
        assertFalse(gl(() -> app.root().gameInputAllowed()));
        key(Input.Keys.ESCAPE, true);
        frames(2);
        assertTrue(gl(() -> app.root().gameInputAllowed()));
        gl(() -> {
            // Back to OBSERVE for the tests that follow.
            app.presenter().setHandover(HandoverMode.OBSERVE);
            return null;
        });
    }

    @Test
    public void theConflictDialogCatchesPressesOutsideIt() throws Exception {
        int bob = slotOf("bob");
        FleetCanvas.HitBox tile = hit(FleetHitKind.FOCUS_HERO, bob);
        FleetCanvas.HitBox under = gl(() -> {
            FleetCanvas c = app.root().canvas();
            c.setLayer(FleetCanvas.LAYER_MODAL);
            JumpPaletteRenderer.renderConflict(c, new ConfigConflictModel("Xung đột", "a", "b", "Giữ", "Lấy"));
            // Draws a conflict dialog on the modal layer, then asks which box answers at a point
            // of bob's tile.
            return c.findHit(tile.x + tile.w / 2, tile.y + 20);
        });
        assertNotNull(under);
        // Some box answers, and not the tile's, so the dialog catches the press.
        assertNotEquals(FleetHitKind.FOCUS_HERO, under.kind);
    }

    @Test
    public void aPaletteOfEightRowsKeepsThemAllAboveItsFooter() throws Exception {
        float[] bottoms = gl(() -> {
            PoolScreenModel p = app.presenter().snapshot().pool;
            List<StageTile> tiles = new ArrayList<>();
            // MAX_RESULTS tiles, as many as the palette lists.
            for (int i = 1; i <= JumpPalette.MAX_RESULTS; i++) {
                tiles.add(new StageTile("hero" + i, i, "M", false, "hero" + i, null, null, FleetTone.OK, 100, 100));
            }
            JumpPalette jump = new JumpPalette();
            jump.setOpen(true);
            // A copy of the current pool model with these tiles swapped in, other fields kept.
            jump.refresh(null, new PoolScreenModel(p.revision, p.poolId, p.title, p.solo, p.paused, 0, p.handover,
                    tiles, null, p.chat, p.activity));
            FleetCanvas c = app.root().canvas();
            // Boxes from this index on are the palette's only.
            int from = c.hitCount();
            c.setLayer(FleetCanvas.LAYER_MODAL);
            JumpPaletteRenderer.renderJump(c, jump);
            // The panel's own box follows the backdrop's; the footer is its last 44px.
            FleetCanvas.HitBox panel = c.hitAt(from + 1);
            // out holds the pick count, the footer's top and the lowest pick's bottom.
            float[] out = {0f, panel.y + panel.h - 44f, 0f};
            for (int i = from; i < c.hitCount(); i++) {
                FleetCanvas.HitBox b = c.hitAt(i);
                if (b.kind == FleetHitKind.JUMP_PICK) {
                    out[0]++;
                    out[2] = Math.max(out[2], b.y + b.h);
                }
            }
            return out;
        });
        assertEquals(JumpPalette.MAX_RESULTS, (int) bottoms[0]);
        // The lowest pick must end at or above the footer's top.
        assertTrue(bottoms[2] + " below " + bottoms[1], bottoms[2] <= bottoms[1]);
    }

    @Test
    public void aRoundedRectWithNoFillDrawsOnlyItsOutline() throws Exception {
        byte[][] pixels = gl(() -> {
            FleetCanvas shown = app.root().canvas();
            // A separate canvas over the shown one's fonts, icons and text, so this drawing stays
            // out of the window's own build.
            FleetCanvas c = new FleetCanvas(shown.fonts, shown.icons, shown.text, null, null, null);
            c.beginBuild(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // 60 by 60 at (100, 100), no fill, amber outline.
            c.roundRect(100f, 100f, 60f, 60f, FleetTokens.RADIUS_CTL, null, FleetTokens.AMBER);
            SpriteBatch batch = new SpriteBatch();
            // Cleared to black, so anything not drawn reads as zero.
            ScreenUtils.clear(0f, 0f, 0f, 1f);
            batch.begin();
            c.render(batch, 0f, 0f, 1f);
            batch.end();
            batch.dispose();
            // Frame buffer rows count from the bottom, so top-down row 130 is height - 130.
            int y = Gdx.graphics.getHeight() - 130;
            // Column 130 is the square's middle and column 100 its left edge; index 0 of each
            // pixel is its red byte.
            return new byte[][] {ScreenUtils.getFrameBufferPixels(130, y, 1, 1, false),
                ScreenUtils.getFrameBufferPixels(100, y, 1, 1, false)};
        });
        // Inside: what was there before; the left edge: the outline's colour.
        assertEquals(0, pixels[0][0]);
        assertNotEquals(0, pixels[1][0]);
    }

    @Test
    public void theAvatarCacheShowsANewHeroOnceItsAtlasIsFullAndReloadsATrimmedOneFromDisk() throws Exception {
        List<Runnable> posted = new ArrayList<>();
        Set<String> live = ConcurrentHashMap.newKeySet();
        // A 48 by 48 capture of zero pixels; posted tasks are collected rather than run, so the
        // test decides when captures happen.
        AvatarPort port = new AvatarPort() {
            @Override public AvatarCapture capture() {
                return new AvatarCapture(1, 2, 3, 4, 48, 48, new int[48 * 48]);
            }

            @Override public void post(Runnable task) {
                posted.add(task);
            }
        };
        // Only slotOf matters: an account in live is in slot 1, any other in none.
        FleetSlots slots = new FleetSlots() {
            @Override public String accountOf(int slot) {
                return null;
            }

            @Override public String characterKeyOf(int slot) {
                return null;
            }

            @Override public int slotOf(String accountId) {
                return live.contains(accountId) ? 1 : 0;
            }
        };
        AvatarCache cache = new AvatarCache(Files.createTempDirectory(Paths.get("target", "desktop-tests"), "avatars"),
                slots, slot -> port);
        // Heroes 1 to 36 in the game fill the atlas; captured last to first, hero1's file is the newest.
        for (int i = 1; i <= AvatarCache.ATLAS_CAPACITY; i++) {
            live.add("hero" + i);
            cache.avatar("hero" + i);
        }
        // Run last to first, hero1's capture is written last.
        Collections.reverse(posted);
        posted.forEach(Runnable::run);
        live.clear();
        gl(() -> {
            // All are in the atlas even though live is empty and none is in the game.
            for (int i = 1; i <= AvatarCache.ATLAS_CAPACITY; i++) assertNotNull(cache.avatar("hero" + i));
            return null;
        });
        // A 37th hero keeps its capture and takes hero1's place in the atlas.
        for (String hero : new String[] {"hero37", "hero38"}) {
            live.add(hero);
            posted.clear();
            cache.avatar(hero);
            // Each new hero's task runs at once, so its avatar must be there on the next ask.
            posted.forEach(Runnable::run);
            assertNotNull(hero, gl(() -> cache.avatar(hero)));
        }
        // hero38's capture dropped hero1's pixels; hero1, out of the game, comes back from disk.
        await("hero1's stored avatar", () -> cache.avatar("hero1") != null, 10_000L);
        gl(() -> {
            cache.close();
            return null;
        });
    }

    // ---- helpers

    /** The onboarding page's link step, clicked: the link dialog on a session the server knows. */
    private static void startLinkFromOnboarding() throws Exception {
        gl(() -> {
            // Onboarding first, from whatever page the window is on.
            app.presenter().navigate(FleetRoute.ONBOARDING);
            return null;
        });
        frames(2);
        FleetCanvas.HitBox step = hit(FleetHitKind.ONBOARDING_ACTION, 0);
        // The first onboarding action box carries LINK_ACCOUNTS.
        assertEquals(OnboardingAction.LINK_ACCOUNTS.name(), step.strArg);
        press(step);
        // Step 1 or later means the server holds a pending session.
        await("the pending session", () -> app.presenter().snapshot().link.step >= 1, 10_000L);
    }

    private static void openPool(String pool) throws Exception {
        gl(() -> {
            app.presenter().openPool(pool);
            return null;
        });
        frames(2);
    }

    /** alice came first in the link's batch: slot 1, universe s1. */
    private static int focusAlice() throws Exception {
        int alice = slotOf("alice");
        // The link batch gives alice slot 1; any other slot fails here.
        assertEquals(1, alice);
        gl(() -> {
            app.presenter().focusTile(alice);
            return null;
        });
        frames(2);
        return alice;
    }

    private static int slotOf(String account) throws Exception {
        return gl(() -> {
            for (StageTile t : app.presenter().snapshot().pool.tiles) {
                if (t.accountId.equals(account)) return t.slot;
            }
            // No tile of the account fails the calling test.
            throw new AssertionError("no tile of " + account);
        });
    }

    private static int heroSlot() throws Exception {
        // 0 when no tile is the hero.
        return gl(() -> app.presenter().snapshot().pool.heroSlot);
    }

    /** The last build's hit box of that kind and argument, copied. */
    private static FleetCanvas.HitBox hit(int kind, int intArg) throws Exception {
        // Copied on the render thread, so the test thread never reads the canvas's own box.
        return gl(() -> {
            FleetCanvas c = app.root().canvas();
            // Newest first: a tile's box comes after the header's (the mode switch carries a slot too).
            for (int i = c.hitCount() - 1; i >= 0; i--) {
                FleetCanvas.HitBox b = c.hitAt(i);
                if (b.kind == kind && b.intArg == intArg) {
                    FleetCanvas.HitBox copy = new FleetCanvas.HitBox();
                    copy.x = b.x;
                    copy.y = b.y;
                    copy.w = b.w;
                    copy.h = b.h;
                    copy.kind = b.kind;
                    copy.strArg = b.strArg;
                    return copy;
                }
            }
            throw new AssertionError("no hit of kind " + kind + "/" + intArg);
        });
    }

    private static int count(int kind) throws Exception {
        // Counts boxes of that kind in the last build, whatever their arguments.
        return gl(() -> {
            FleetCanvas c = app.root().canvas();
            int n = 0;
            for (int i = 0; i < c.hitCount(); i++) {
                if (c.hitAt(i).kind == kind) n++;
            }
            return n;
        });
    }

    /** A click in the middle of the hit box. */
    private static void press(FleetCanvas.HitBox h) throws Exception {
        // A 40 by 20 box at (10, 30) is clicked at (30, 40).
        click((int) (h.x + h.w / 2), (int) (h.y + h.h / 2));
    }

    private static void click(int x, int y) throws Exception {
        gl(() -> {
            // Down then up at one point, pointer 0, left button.
            app.root().input().touchDown(x, y, 0, Input.Buttons.LEFT);
            app.root().input().touchUp(x, y, 0, Input.Buttons.LEFT);
            return null;
        });
        // Two frames let the click take effect before the caller reads state.
        frames(2);
    }

    private static void key(int keycode, boolean down) throws Exception {
        gl(() -> down ? app.root().input().keyDown(keycode) : app.root().input().keyUp(keycode));
        // One frame after each key event.
        frames(1);
    }

    private static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            // Each char is its own keyTyped task; backspace and newline go as characters.
            gl(() -> app.root().input().keyTyped(c));
        }
        frames(2);
    }

    /** A frame drawn now, read back top row first. */
    private static Pixmap screenshot() {
        // Draws now, so the read-back holds the current state.
        app.render();
        int w = Gdx.graphics.getBackBufferWidth();
        int h = Gdx.graphics.getBackBufferHeight();
        Pixmap shot = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        // flipY true gives rows top first; w * h * 4 bytes is the whole RGBA8888 image.
        BufferUtils.copy(ScreenUtils.getFrameBufferPixels(0, 0, w, h, true), 0, shot.getPixels(), w * h * 4);
        return shot;
    }

    private static boolean near(int rgba, Color color) {
        Color c = new Color(rgba);
        // Channels compare in 0..1; 0.02 allows about 5 of 255 each.
        return Math.abs(c.r - color.r) < 0.02f && Math.abs(c.g - color.g) < 0.02f && Math.abs(c.b - color.b) < 0.02f;
    }

    private static void frames(int n) throws Exception {
        // Each empty task returns only after the render thread ran it, giving the window loop n
        // turns.
        for (int i = 0; i < n; i++) gl(() -> null);
    }

    private static <T> T gl(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // get waits up to 30 s and rethrows a failure in the task, assertions included, wrapped in
        // ExecutionException.
        Gdx.app.postRunnable(future);
        return future.get(30, TimeUnit.SECONDS);
    }

    private static void await(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // Checked on the render thread every 100 ms; a failing check past the deadline throws,
        // naming what was awaited.
        while (!gl(condition)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}

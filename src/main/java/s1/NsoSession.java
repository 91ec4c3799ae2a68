/*
 * Runs one game client as a libGDX ApplicationListener with its own input processor. boot opens
 * RMS storage at the context's root, or at the nso.rms.dir system property, creates the
 * HostSessionPort that serves as login, control and reconnect port, and starts the game with a
 * callback that ends the session. Each step drains posted work, updates the game, counts frames
 * and calls the port's afterUpdate; render runs that step itself unless the host paces the session
 * and calls pulse. Drawing goes into an offscreen frame buffer once prepareGl made one, otherwise
 * to the screen while visible.
 */
package s1;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import s1.xyz.torravia.gdx.SafePoint;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * Universe 1's session: boots this universe's game client and runs it as a libGDX loop.
 */
public final class NsoSession implements xyz.torravia.multi.NsoSession {
    /**
     * Only drainReaper runs these tasks, so a queued logout waits until the host calls it.
     */
    private final ConcurrentLinkedQueue<Runnable> reaper = new ConcurrentLinkedQueue<>();
    private SessionContext ctx;
    private mGraphics graphics;
    private volatile boolean visible;
    // Screen pixels per game pixel, so the game keeps about 360 rows on tall screens.
    private int zoom = 1;
    /**
     * Frames counted in the last full second; status reports it.
     */
    private int fps;
    private int frames;
    private long fpsFrom;
    private HostSessionPort port;
    // On a desktop host the session draws into its own frame buffer when the host asks it to,
    // and the host steps its game (pulse) when it paces the session.
    private FrameBuffer frame;
    private TextureRegion frameRegion;
    private boolean drawEnabled;
    private boolean paced;
    private boolean drawn;

    private final ApplicationListener loop = new ApplicationListener() {
        @Override
        public void create() {
            graphics = new mGraphics();
            GameCanvas.isTouch = Gdx.input.isPeripheralAvailable(Input.Peripheral.MultitouchScreen);
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        @Override
        public void resize(int width, int height) {
            // A 1080-pixel-tall screen gives zoom 3 and a 360-row canvas; anything under 720
            // pixels keeps zoom 1.
            zoom = Math.max(1, height / 360);
            GameCanvas.setSize(Math.max(1, width / zoom), Math.max(1, height / zoom));
        }

        @Override
        public void render() {
            // When paced, the host steps the game through pulse, so render only draws.
            if (!paced) {
                step();
            }
            // Once a frame buffer exists the screen path is never used; drawing into it happens
            // only while enabled, and drawn tells frameRegion that it holds a frame.
            if (frame != null) {
                if (drawEnabled) {
                    frame.begin();
                    Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
                    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                    graphics.begin(GameCanvas.w, GameCanvas.h);
                    GameCanvas.paint(graphics);
                    graphics.end();
                    frame.end();
                    drawn = true;
                }
                return;
            }
            // Without a frame buffer, a hidden session still steps but draws nothing.
            if (!visible) {
                return;
            }
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            graphics.begin(GameCanvas.w, GameCanvas.h);
            GameCanvas.paint(graphics);
            graphics.end();
        }

        @Override
        public void pause() {
            // Held keys are released so none stays pressed while the app is paused.
            releaseHeldKeys();
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
            // The frame buffer exists only after prepareGl has run.
            if (frame != null) {
                frame.dispose();
            }
            graphics.dispose();
            mFont.dispose();
        }
    };

    private final InputProcessor input = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            int k = gameKey(keycode);
            if (k < 0) {
                return false;
            }
            // Key down sets both the press and the hold; key up clears only the hold.
            GameCanvas.keyPressed[k] = true;
            GameCanvas.keyHold[k] = true;
            return true;
        }

        @Override
        public boolean keyUp(int keycode) {
            int k = gameKey(keycode);
            if (k < 0) {
                return false;
            }
            GameCanvas.keyHold[k] = false;
            return true;
        }

        @Override
        public boolean keyTyped(char c) {
            GameCanvas.keyTyped(c);
            return true;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            // Screen coordinates are divided by zoom, so a touch at x 300 with zoom 3 reaches the
            // game at x 100.
            GameCanvas.pointerPressed(x / zoom, y / zoom);
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            GameCanvas.pointerDragged(x / zoom, y / zoom);
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            GameCanvas.pointerReleased(x / zoom, y / zoom);
            return true;
        }
    };

    /** The game's key for a libGDX key, or -1: arrows 2/8/4/6, Enter 5, digits, Menu 12, Escape 13. */
    private static int gameKey(int keycode) {
        switch (keycode) {
            case Input.Keys.UP:
                return 2;
            case Input.Keys.DOWN:
                return 8;
            case Input.Keys.LEFT:
                return 4;
            case Input.Keys.RIGHT:
                return 6;
            case Input.Keys.ENTER:
            case Input.Keys.NUMPAD_ENTER:
            case Input.Keys.CENTER:
                return 5;
            case Input.Keys.MENU:
                return 12;
            case Input.Keys.ESCAPE:
                return 13;
            default:
                // Digits map to keys 0 to 9 only while the current screen takes no text; while it
                // does, they reach the game through keyTyped alone.
                if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9 && !GameCanvas.currentScreen.isTextInput()) {
                    return keycode - Input.Keys.NUM_0;
                }
                return -1;
        }
    }

    // One game step: posted work, the game's update, then the kernel's tick.
    private void step() {
        // Posted tasks run first so this update sees their changes; afterUpdate runs last so it
        // sees the updated state.
        SafePoint.drain();
        GameCanvas.update();
        countFrame();
        port.afterUpdate();
    }

    private void countFrame() {
        long now = System.nanoTime();
        frames++;
        // Once a second has passed since fpsFrom, the count becomes fps and a new window starts.
        if (now - fpsFrom >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            fpsFrom = now;
        }
    }

    @Override
    public void boot(SessionContext ctx) {
        this.ctx = ctx;
        Path root = ctx.rmsRoot();
        // A null context root falls back to the nso.rms.dir system property; with neither, null is
        // passed on and no settings file is read or written.
        if (root == null && System.getProperty("nso.rms.dir") != null) {
            root = Paths.get(System.getProperty("nso.rms.dir"));
        }
        Rms.open(root);
        // The port is made before the game starts, since step calls its afterUpdate.
        port = new HostSessionPort(this, ctx.slot(), root);
        // Leaving the game ends the session, on the GL thread after the frame.
        GameCanvas.start(() -> ctx.glExecutor().execute(ctx::sessionEnded));
    }

    @Override
    public ApplicationListener listener() {
        return loop;
    }

    @Override
    public InputProcessor input() {
        return input;
    }

    private static boolean loggedIn() {
        return Char.myChar != null && Session_ME.gI().isConnected();
    }

    @Override
    public SessionStatus status() {
        Char me = Char.myChar;
        boolean connected = Session_ME.gI().isConnected();
        // Out of game or disconnected, status carries only the connection, account and fps, with
        // empty name and map.
        if (me == null || !connected) {
            return new SessionStatus(false, connected, LoginScr.gI().account, "", "", fps);
        }
        return new SessionStatus(true, true, LoginScr.gI().account, me.cName, TileMap.mapName, fps,
                me.clevel, me.cHp, me.cMaxHp, me.cMP, me.cMaxMP);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void drainReaper() {
        Runnable task;
        while ((task = reaper.poll()) != null) {
            task.run();
        }
    }

    /** Back acts as the right soft key (close, or leave the login screen). */
    @Override
    public void handleBackKey() {
        GameCanvas.keyPressed[13] = true;
    }

    @Override
    public void releaseHeldKeys() {
        GameCanvas.clearKeys();
    }

    @Override
    public void requestLogout(Runnable onLoggedOut) {
        // Set first so the drop this logout causes does not start a reconnect.
        port.logoutRequested = true;
        // When not logged in the callback runs at once; otherwise the logout and then the callback
        // are queued for drainReaper.
        if (!loggedIn()) {
            if (onLoggedOut != null) {
                onLoggedOut.run();
            }
            return;
        }
        reaper.add(() -> {
            GameCanvas.logout();
            if (onLoggedOut != null) {
                onLoggedOut.run();
            }
        });
    }

    @Override
    public void keyboardHeightChanged(int pxFromBottom) {
        // Converted to game pixels by zoom, as touches are.
        GameCanvas.keyboardHeight = pxFromBottom / zoom;
    }

    @Override
    public int canvasWidth() {
        return GameCanvas.w;
    }

    @Override
    public int canvasHeight() {
        return GameCanvas.h;
    }

    @Override
    public void setPaced(boolean paced) {
        this.paced = paced;
    }

    @Override
    public void pulse() {
        step();
    }

    @Override
    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    @Override
    public boolean prepareGl(long timeoutMs) {
        if (frame == null) {
            // Sized to the canvas at the first call and made only once; later calls keep the same
            // buffer.
            frame = new FrameBuffer(Pixmap.Format.RGBA8888, GameCanvas.w, GameCanvas.h, false);
            frameRegion = new TextureRegion(frame.getColorBufferTexture());
            // Flipped vertically because GL frame buffer textures are stored bottom row first.
            frameRegion.flip(false, true);
        }
        return true;
    }

    @Override
    public boolean glReady() {
        return frame != null;
    }

    /** The last frame drawn into the session's frame buffer; null before the first. */
    @Override
    public TextureRegion frameRegion() {
        // Null until render has drawn into the frame buffer at least once.
        return drawn ? frameRegion : null;
    }

    @Override
    public void windowFocusChanged(boolean focused) {
        // Losing focus releases held keys, as pause does.
        if (!focused) {
            releaseHeldKeys();
        }
    }

    @Override
    public SessionLoginPort loginPort() {
        return port;
    }

    @Override
    public SessionControlPort controlPort() {
        return port;
    }

    @Override
    public SessionReconnectPort reconnectPort() {
        return port;
    }

    @Override
    public AvatarPort avatarPort() {
        // A hidden session's loop does not render, so the wake runs the safe point on the GL thread.
        return new HostAvatarBridge(() -> ctx.glExecutor().execute(SafePoint::drain));
    }
}

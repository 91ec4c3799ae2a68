package s2;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentLinkedQueue;

import s2.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * The session of universe s2: boots this universe's game client and runs its loop as a libGDX
 * listener. The client lives in the statics of package s2, so one session runs per universe.
 */
public final class NsoSession implements xyz.torravia.multi.NsoSession {

    /** The canvas is this many pixels high; its width follows the screen's aspect. */
    private static final int CANVAS_H = 360;

    /** Work for the GL thread between frames, such as a requested logout. */
    private final ConcurrentLinkedQueue<Runnable> reaper = new ConcurrentLinkedQueue<>();
    private SessionContext ctx;
    private boolean visible;
    private int screenW, screenH;
    private int fps, frames;
    private long fpsSince;
    private mGraphics g;
    private HostSessionPort port;
    /**
     * On a desktop host the session draws into its own frame buffer when the host asks it to,
     * and the host steps its game (pulse) when it paces the session.
     */
    private FrameBuffer frame;
    private TextureRegion frameRegion;
    private boolean drawEnabled, paced, drawn;

    public NsoSession() {
    }

    @Override
    public void boot(SessionContext ctx) {
        this.ctx = ctx;
        // The game starts at its login screen, with its record stores under the slot's folder.
        Path rms = ctx.rmsRoot();
        String dir = System.getProperty("nso.rms.dir");
        if (rms == null && dir != null) {
            rms = Paths.get(dir);
        }
        int w = ctx.realScreenWidth() > 0 && ctx.realScreenHeight() > 0
                ? CANVAS_H * ctx.realScreenWidth() / ctx.realScreenHeight() : 640;
        // Leaving the game ends the session, on the GL thread after the frame.
        GameCanvas.start(w, CANVAS_H, rms, "player" + ctx.slot(),
                () -> ctx.glExecutor().execute(ctx::sessionEnded));
        port = new HostSessionPort(this, ctx.slot(), rms);
    }

    private final ApplicationListener loop = new ApplicationListener() {
        @Override
        public void create() {
            g = new mGraphics();
            GameCanvas.isTouch = GameCanvas.isTouchControl =
                    Gdx.input.isPeripheralAvailable(Input.Peripheral.MultitouchScreen);
        }

        @Override
        public void resize(int width, int height) {
            screenW = width;
            screenH = height;
        }

        @Override
        public void render() {
            if (!paced) {
                step();
            }
            if (frame != null) {
                if (drawEnabled) {
                    frame.begin();
                    Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
                    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                    g.begin(GameCanvas.width, GameCanvas.height);
                    GameCanvas.currentScreen.paint(g);
                    g.end();
                    frame.end();
                    drawn = true;
                }
                return;
            }
            if (!visible) {
                return;
            }
            Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            g.begin(GameCanvas.width, GameCanvas.height);
            GameCanvas.currentScreen.paint(g);
            g.end();
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
            if (frame != null) {
                frame.dispose();
            }
            g.dispose();
        }
    };

    /** Keys and taps become the game's key state, read on the loop's next update. */
    private final InputProcessor keys = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            int key = gameKey(keycode);
            if (key < 0) {
                return false;
            }
            GameCanvas.keyHold[key] = true;
            GameCanvas.keyPressed[key] = true;
            return true;
        }

        @Override
        public boolean keyUp(int keycode) {
            int key = gameKey(keycode);
            if (key < 0) {
                return false;
            }
            GameCanvas.keyHold[key] = false;
            return true;
        }

        @Override
        public boolean keyTyped(char character) {
            GameCanvas.keyAsciiPress = character;
            return true;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            // Screen pixels to canvas pixels; before the first resize both are taken as equal.
            GameCanvas.px = screenW > 0 ? x * GameCanvas.width / screenW : x;
            GameCanvas.py = screenH > 0 ? y * GameCanvas.height / screenH : y;
            GameCanvas.isPointerClick = true;
            return true;
        }
    };

    /** Digits keep their number; arrows are 2/4/6/8, Enter is fire (5), Escape the right softkey (13). */
    private static int gameKey(int keycode) {
        if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {
            return keycode - Input.Keys.NUM_0;
        }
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
            case Input.Keys.ESCAPE:
                return 13;
            default:
                return -1;
        }
    }

    /** One game step: posted work, the game's update, then the kernel's tick. */
    private void step() {
        SafePoint.drain();
        GameCanvas.instance().update();
        frames++;
        long now = System.nanoTime();
        if (now - fpsSince >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            fpsSince = now;
        }
        port.afterUpdate();
    }

    @Override
    public InputProcessor input() {
        return keys;
    }

    @Override
    public ApplicationListener listener() {
        return loop;
    }

    @Override
    public SessionStatus status() {
        Char c = Char.getMyChar();
        boolean connected = GameCanvas.connected();
        if (!connected || c == null) {
            return new SessionStatus(false, connected, GameCanvas.account, "", "", fps);
        }
        return new SessionStatus(true, true, GameCanvas.account, c.cName, TileMap.mapName, fps,
                c.clevel, c.cHp, c.cMaxHp, c.cMP, c.cMaxMP);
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

    /** Back is the right softkey (close, exit). */
    @Override
    public void handleBackKey() {
        GameCanvas.keyPressed[13] = true;
    }

    @Override
    public void releaseHeldKeys() {
        GameCanvas.releaseKeys();
    }

    /** A logged-in game logs out at the next reaper drain; otherwise the callback runs now. */
    @Override
    public void requestLogout(Runnable onLoggedOut) {
        port.logoutRequested = true;
        Runnable done = onLoggedOut != null ? onLoggedOut : () -> { };
        if (!GameCanvas.connected()) {
            done.run();
            return;
        }
        reaper.add(() -> {
            GameCanvas.logout();
            done.run();
        });
    }

    /** The keyboard's height in screen pixels becomes canvas pixels the login screen keeps clear. */
    @Override
    public void keyboardHeightChanged(int pxFromBottom) {
        int h = screenH > 0 ? screenH : ctx.realScreenHeight();
        GameCanvas.keyboardHeight = h > 0 ? pxFromBottom * GameCanvas.height / h : 0;
    }

    @Override
    public int canvasWidth() {
        return GameCanvas.width;
    }

    @Override
    public int canvasHeight() {
        return GameCanvas.height;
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
            frame = new FrameBuffer(Pixmap.Format.RGBA8888, GameCanvas.width, GameCanvas.height, false);
            frameRegion = new TextureRegion(frame.getColorBufferTexture());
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
        return drawn ? frameRegion : null;
    }

    /** A window that loses focus lets go of the keys it held. */
    @Override
    public void windowFocusChanged(boolean focused) {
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

    /** Posted tasks wake the loop through the host's GL executor, which runs the safe point. */
    @Override
    public AvatarPort avatarPort() {
        return new HostAvatarBridge(() -> ctx.glExecutor().execute(SafePoint::drain));
    }
}

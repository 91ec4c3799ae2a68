package xyz.torravia.multi;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * One client session.
 */
public interface NsoSession {

    void boot(SessionContext ctx);

    InputProcessor input();

    SessionStatus status();

    ApplicationListener listener();

    default void setPaced(boolean paced) {
    }

    void setVisible(boolean visible);

    default void releaseFrame() {
    }

    /**
     * By default this reports success at once and ignores timeoutMs.
     */
    default boolean prepareGl(long timeoutMs) {
        return true;
    }

    /** Whether this session's GL objects/state are safe to use right now. */
    default boolean glReady() {
        return true;
    }

    default void pulse() {
    }

    void drainReaper();

    default void setDrawEnabled(boolean enabled) {
    }

    /**
     * The default has no frame region, so callers must handle null.
     */
    default TextureRegion frameRegion() {
        return null;
    }

    default int canvasWidth() {
        // The default canvas is 640x360 unless a session overrides it.
        return 640;
    }

    default int canvasHeight() {
        return 360;
    }

    default void keyboardHeightChanged(int pxFromBottom) {
    }

    default void windowFocusChanged(boolean focused) {
    }

    /** Handles the Back key. */
    void handleBackKey();

    /** Releases all keys currently held down. */
    void releaseHeldKeys();

    /** Request logout without a callback. */
    default void requestLogout() {
        // With a null callback, nothing runs when logout completes.
        requestLogout(null);
    }

    /** Request logout; the callback, if any, runs when logout completes. */
    void requestLogout(Runnable onLoggedOut);

    /**
     * All port defaults return null; callers must check before use.
     */
    default SessionLoginPort loginPort() {
        return null;
    }

    default SessionControlPort controlPort() {
        return null;
    }

    default SessionReconnectPort reconnectPort() {
        return null;
    }

    default AvatarPort avatarPort() {
        return null;
    }

    default void renderHeroOverlay(float left, float top, float width, float height) {
    }
}

// Stand-in for the game client's GameCanvas: the canvas size, the key and pointer state, the
// current screen, and the frame step (update, then paint) that the session's loop drives.
// The game's server is not rebuilt: Session_ME answers locally, and dropConnection() drops it
// as a server would.
package s3;

public class GameCanvas {
    public static int width = 640;
    public static int height = 360;
    public static int gameTick;

    // Key codes as in the game: 0-9 digits (2 up, 4 left, 6 right, 8 down, 5 fire), 12 left
    // soft key, 13 right soft key. keyDown holds the presses since the last update.
    public static final boolean[] keyDown = new boolean[16];
    public static final boolean[] keyHold = new boolean[16];
    public static boolean isPointerDown;
    public static boolean isPointerJustRelease;
    public static int px;
    public static int py;
    public static int keyboardHeight;

    public static mScreen currentScreen;
    static Runnable onExit;

    // Starts the game at its login screen.
    public static void start(Runnable exit) {
        onExit = exit;
        Session_ME.gI().close();
        Char.myChar = null;
        Auto.reset();
        LoginScr.gI().loginState = 0;
        String saved = Rms.loadString("acc");
        LoginScr.gI().account = saved != null ? saved : mResources.defaultAccount;
        LoginScr.gI().switchToMe();
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public static void update() {
        if (Char.myChar != null && !Session_ME.gI().isConnected()) {
            Char.myChar = null;
            LoginScr.gI().loginState = 0;
            LoginScr.gI().info = mResources.lostConnection;
            LoginScr.gI().switchToMe();
        }
        currentScreen.updateKey();
        currentScreen.update();
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
        }
        isPointerJustRelease = false;
        gameTick++;
    }

    public static void paint(mGraphics g) {
        currentScreen.paint(g);
    }

    // The server drops the connection; the game notices it on its next update.
    public static void dropConnection() {
        Session_ME.gI().close();
    }

    static void logout() {
        Session_ME.gI().close();
        Char.myChar = null;
        LoginScr.gI().loginState = 0;
        LoginScr.gI().switchToMe();
    }

    static void exit() {
        logout();
        if (onExit != null) {
            onExit.run();
        }
    }

    public static void keyTyped(char c) {
        currentScreen.keyTyped(c);
    }

    public static void pointerPressed(int x, int y) {
        px = x;
        py = y;
        isPointerDown = true;
    }

    public static void pointerDragged(int x, int y) {
        px = x;
        py = y;
    }

    public static void pointerReleased(int x, int y) {
        px = x;
        py = y;
        isPointerDown = false;
        isPointerJustRelease = true;
    }

    public static void clearKeys() {
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
            keyHold[i] = false;
        }
        isPointerDown = false;
        isPointerJustRelease = false;
    }
}

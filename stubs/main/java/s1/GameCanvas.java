// Stand-in for the game client's GameCanvas: the canvas size, the key and pointer state, the
// current screen, and the frame step (update, then paint) that the session's loop drives.
// The game's server is not rebuilt: Session_ME answers locally, and dropConnection() drops it
// as a server would.
package s1;

public class GameCanvas {
    public static int w = 640;
    public static int h = 360;
    public static int hw = w / 2;
    public static int hh = h / 2;
    public static int screenWidth = w;
    public static int screenHeight = h;
    public static boolean isTouch;
    public static boolean showTouchPad = true;
    public static boolean lowGraphic;
    public static int gameTick;

    // Key codes as in the game: 0-9 digits (2 up, 4 left, 6 right, 8 down, 5 fire), 12 left
    // soft key, 13 right soft key. keyPressed holds the presses since the last update.
    public static final boolean[] keyPressed = new boolean[16];
    public static final boolean[] keyHold = new boolean[16];
    public static boolean isPointerDown;
    public static boolean isPointerJustRelease;
    public static int px;
    public static int py;
    public static int keyboardHeight;

    public static mScreen currentScreen;
    static Runnable onExit;

    private static final GameCanvas instance = new GameCanvas();

    public static GameCanvas getInstance() {
        return instance;
    }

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

    public static void setSize(int width, int height) {
        w = screenWidth = width;
        h = screenHeight = height;
        hw = w / 2;
        hh = h / 2;
        GameScr.gI().layout();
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
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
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
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
            keyHold[i] = false;
        }
        isPointerDown = false;
        isPointerJustRelease = false;
    }

    public static boolean isPointOnScreen(int x, int y) {
        return x >= GameScr.gW23 && x < GameScr.gW23 + GameScr.gW && y >= GameScr.gH2 && y < GameScr.gH2 + GameScr.gH;
    }

    public static void paintBGGameScr(mGraphics g) {
        g.setColor(0x6EB4E6);
        g.fillRect(0, 0, w, h);
    }

    // A spinner: eight dots, one lit per tick.
    public static void paintIndicator(int x, int y, mGraphics g) {
        for (int i = 0; i < 8; i++) {
            g.setColor(i == gameTick % 8 ? 0xFFFFFF : 0x606060);
            int dx = (int) Math.round(Math.cos(i * Math.PI / 4) * 10);
            int dy = (int) Math.round(Math.sin(i * Math.PI / 4) * 10);
            g.fillRect(x + dx - 2, y + dy - 2, 4, 4);
        }
    }

    // The layer of map effects between the world and the characters: the stand-in has none.
    public void paintLayer(mGraphics g) {
    }
}

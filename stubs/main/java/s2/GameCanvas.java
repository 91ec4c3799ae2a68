// Stand-in for the game client's canvas (the game client is not rebuilt here): screen size, key
// and pointer state, the current screen, and a local login in place of the game's server. A login
// with a ticket or with the token saved for the account connects, asks the server and waits for
// its answer over the next updates; loginState tells where it is (0 none, 1 connecting, 2 waiting
// for the server, 3 in, 4 refused with loginResult).
package s2;

import java.nio.file.Path;
import java.util.Arrays;

public class GameCanvas {

    public static int width = 640, height = 360, screenWidth = 640, screenHeight = 360;
    public static int halfWidth = 320, halfHeight = 180;
    public static mScreen currentScreen;
    public static int gameTick;
    public static boolean isTouch, isTouchControl, lowGraphics;
    /** Keys held down, by game key (2/4/6/8 directions, 5 fire/OK, 13 right softkey). */
    public static final boolean[] keyHold = new boolean[20];
    /** Keys pressed since the last update; screens act on each press once. */
    public static final boolean[] keyPressed = new boolean[20];
    /** The last character typed since the last update, 0 for none. */
    public static char keyAsciiPress;
    /** A tap released at (px, py) since the last update. */
    public static boolean isPointerClick;
    public static int px, py;
    /** Canvas pixels at the bottom covered by the on-screen keyboard. */
    public static int keyboardHeight;

    /** The connection of the logged-in account; null while logged out. */
    static ISession session;
    static String account = "";
    /** Runs when the player exits the game from the login screen. */
    static Runnable onExit;
    /** Record store folder, or null to keep nothing. */
    static Path rmsDir;
    static int loginState, loginResult = -1;
    private static String loginUser, loginTicket, loginToken;

    private static GameCanvas instance;

    public static GameCanvas instance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /** Resets the client and shows the login screen. */
    static void start(int w, int h, Path rms, String defaultUser, Runnable exit) {
        width = screenWidth = w;
        height = screenHeight = h;
        halfWidth = w / 2;
        halfHeight = h / 2;
        rmsDir = rms;
        session = null;
        onExit = exit;
        Char.myChar = null;
        Auto.reset();
        loginState = 0;
        releaseKeys();
        new LoginScr(defaultUser, null).switchToMe();
    }

    static void releaseKeys() {
        Arrays.fill(keyHold, false);
        Arrays.fill(keyPressed, false);
    }

    /** One game tick: the current screen updates and reads the input gathered since the last one. */
    void update() {
        gameTick++;
        if (loginState == 1) {
            session = new ISession();
            session.sendMessage("login", loginUser);
            loginState = 2;
        } else if (loginState == 2 && session != null && session.connected && ISession.answering) {
            loginResult = ISession.checkLogin(loginUser, loginTicket, loginToken);
            if (loginResult == 0) {
                loginState = 3;
                enter(loginUser);
            } else {
                loginState = 4;
                session = null;
                new LoginScr(loginUser, "May chu tu choi dang nhap").switchToMe();
            }
        }
        mScreen screen = currentScreen;
        screen.update();
        screen.updateKey();
        Arrays.fill(keyPressed, false);
        keyAsciiPress = 0;
        isPointerClick = false;
    }

    static void login(String user) {
        session = new ISession();
        session.sendMessage("login", user);
        enter(user);
    }

    /** A new login replaces one still waiting for the server. */
    static boolean loginWithTicket(String user, String ticket) {
        if (user == null || user.isEmpty()) {
            return false;
        }
        loginUser = user;
        loginTicket = ticket;
        loginToken = null;
        loginState = 1;
        loginResult = -1;
        return true;
    }

    /** With the token saved for the account; false when none is saved. */
    static boolean loginWithToken(String user) {
        String saved = user == null ? null : LoginScr.loadToken(user);
        if (saved == null) {
            return false;
        }
        loginUser = user;
        loginTicket = null;
        loginToken = saved;
        loginState = 1;
        loginResult = -1;
        return true;
    }

    private static void enter(String user) {
        account = user;
        LoginScr.saveUser(user);
        LoginScr.saveToken(user, ISession.issueToken(user));
        Char.myChar = new Char(user);
        GameScr.loadMap();
        GameScr.gI().switchToMe();
    }

    /** Logs out through the session; nothing happens while logged out. */
    static void logout() {
        if (session != null) {
            session.sendMessage("logout");
            disconnected(null);
        }
    }

    /** The server drops the connection: the client falls back to its login screen. */
    public static void dropConnection() {
        if (session != null) {
            disconnected("Mat ket noi may chu");
        }
    }

    private static void disconnected(String notice) {
        session.connected = false;
        session = null;
        loginState = 0;
        Char.myChar = null;
        new LoginScr(account, notice).switchToMe();
    }

    static boolean connected() {
        return session != null && session.connected;
    }

    /** Paints the shared layer between map objects and characters; the stand-in has none. */
    public void paintLayer(mGraphics g) {
    }

    /** Whether a map point lies in the camera's view. */
    public static boolean isInScreen(int x, int y) {
        return Camera.isEntityInView(x, y, 0);
    }

    public static void paintBGGameScr(mGraphics g) {
        g.setColor(0x7EC0EE);
        g.fillRect(0, 0, width, height);
    }

    public static void paintLoadingIcon(int x, int y, mGraphics g) {
        g.setColor(0xFFD24A);
        g.fillArc(x - 8, y - 8, 16, 16, 0, 360);
    }
}

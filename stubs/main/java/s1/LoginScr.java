// Stand-in for the game client's login screen. The game's server is not rebuilt: OK (the fire
// key 5, i.e. Enter, or a tap on the OK soft key at the bottom centre) logs the typed account in
// locally and enters GameScr; Thoat (the right soft key, Back) leaves the game. The panel stays
// above the on-screen keyboard. A login with a ticket or with the token saved for the account
// connects, asks the server and waits for its answer over the next updates; loginState tells
// where it is (0 none, 1 connecting, 2 waiting for the server, 3 in, 4 refused with loginResult).
package s1;

public final class LoginScr extends mScreen implements IActionListener {
    private static final LoginScr instance = new LoginScr();
    private static final int MAX_ACCOUNT = 20;

    public String account;
    public String info;
    public int loginState;
    public int loginResult = -1;
    private String ticket;
    private String token;

    private LoginScr() {
        center = new Command1(mResources.OK, this, 1, null);
        right = new Command1(mResources.EXIT, this, 2, null);
    }

    public static LoginScr gI() {
        return instance;
    }

    @Override
    public void perform(int idAction, Object p) {
        if (idAction == 1) {
            login();
        } else if (idAction == 2) {
            GameCanvas.exit();
        }
    }

    private void login() {
        if (account == null || account.isEmpty()) {
            info = mResources.enterAccount;
            return;
        }
        Session_ME.gI().connect();
        enter();
    }

    // A new login replaces one still waiting for the server.
    public boolean loginWithTicket(String screenName, String ticket) {
        if (screenName == null || screenName.isEmpty()) {
            return false;
        }
        account = screenName;
        this.ticket = ticket;
        token = null;
        loginState = 1;
        loginResult = -1;
        return true;
    }

    // With the token saved for the account; false when none is saved.
    public boolean loginWithToken() {
        String saved = account == null ? null : Rms.loadString("token." + account);
        if (saved == null) {
            return false;
        }
        ticket = null;
        token = saved;
        loginState = 1;
        loginResult = -1;
        return true;
    }

    @Override
    public void update() {
        if (loginState == 1) {
            Session_ME.gI().connect();
            Session_ME.gI().sendMessage(new Message("login", account));
            loginState = 2;
        } else if (loginState == 2 && Session_ME.gI().isConnected() && Session_ME.gI().answering) {
            loginResult = Session_ME.gI().checkLogin(account, ticket, token);
            if (loginResult == 0) {
                loginState = 3;
                enter();
            } else {
                loginState = 4;
                Session_ME.gI().close();
                info = mResources.loginRefused;
            }
        }
    }

    private void enter() {
        Rms.saveString("acc", account);
        Rms.saveString("token." + account, Session_ME.gI().issueToken(account));
        info = null;
        Char.myChar = new Char(account);
        GameScr.gI().loadMap();
        GameScr.gI().switchToMe();
    }

    @Override
    public boolean isTextInput() {
        return true;
    }

    @Override
    public void keyTyped(char c) {
        String a = account == null ? "" : account;
        if (c == '\b') {
            account = a.isEmpty() ? a : a.substring(0, a.length() - 1);
        } else if (c > ' ' && c < 127 && a.length() < MAX_ACCOUNT) {
            account = a + c;
        }
    }

    @Override
    public void paint(mGraphics g) {
        g.setColor(0x1C140C);
        g.fillRect(0, 0, GameCanvas.w, GameCanvas.h);
        int top = Math.min(GameCanvas.hh, GameCanvas.h - GameCanvas.keyboardHeight - 4) - 40;
        g.setColor(0x3C2C1C);
        g.fillRect(GameCanvas.hw - 110, top, 220, 80);
        mFont.tahoma_7b_yellow.drawString(g, mResources.loginTitle, GameCanvas.hw, top + 6, mFont.CENTER);
        g.setColor(0xF0E8D8);
        g.fillRect(GameCanvas.hw - 90, top + 28, 180, 20);
        mFont.tahoma_7b_blue.drawString(g, account == null ? "" : account, GameCanvas.hw - 86, top + 30, mFont.LEFT);
        if (info != null) {
            mFont.tahoma_7_red.drawString(g, info, GameCanvas.hw, top + 56, mFont.CENTER);
        }
        super.paint(g);
    }
}

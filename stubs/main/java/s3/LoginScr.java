// Stand-in for the game client's login screen. The game's server is not rebuilt: OK (the fire
// key 5, i.e. Enter, or a tap on the OK soft key at the bottom centre) logs the typed account in
// locally and enters GameScr; Thoat (the right soft key, Back) leaves the game. The panel stays
// above the on-screen keyboard.
package s3;

public final class LoginScr extends mScreen implements IActionListener {
    private static final LoginScr instance = new LoginScr();
    private static final int MAX_ACCOUNT = 20;

    public String account;
    public String info;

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
        Rms.saveString("acc", account);
        info = null;
        Session_ME.gI().connect();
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
        int hw = GameCanvas.width / 2;
        int hh = GameCanvas.height / 2;
        g.setColor(0x1C140C);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        int top = Math.min(hh, GameCanvas.height - GameCanvas.keyboardHeight - 4) - 40;
        g.setColor(0x3C2C1C);
        g.fillRect(hw - 110, top, 220, 80);
        mFont.tahoma_7b_yellow.drawString(g, mResources.loginTitle, hw, top + 6, mFont.CENTER);
        g.setColor(0xF0E8D8);
        g.fillRect(hw - 90, top + 28, 180, 20);
        mFont.tahoma_7b_blue.drawString(g, account == null ? "" : account, hw - 86, top + 30, mFont.LEFT);
        if (info != null) {
            mFont.tahoma_7_red.drawString(g, info, hw, top + 56, mFont.CENTER);
        }
        super.paint(g);
    }
}

// Stand-in for the game client's login screen (not rebuilt; there is no game server): the account
// name is typed in, OK (fire key, Enter, or a tap on the OK softkey) logs in locally, and Thoat
// (the right softkey, Back) exits the game. The last account name is kept in the record store.
package s2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LoginScr extends mScreen implements IActionListener {

    private static final String RMS_USER = "acc";

    String user;
    private final String notice;

    LoginScr(String defaultUser, String notice) {
        String saved = loadUser();
        this.user = saved != null ? saved : defaultUser;
        this.notice = notice;
        center = new Command1("OK", this, 1, null);
        right = new Command1("Thoat", this, 2, null);
    }

    @Override
    public void perform(int idAction, Object p) {
        if (idAction == 1 && !user.isEmpty()) {
            GameCanvas.login(user);
        } else if (idAction == 2) {
            GameCanvas.onExit.run();
        }
    }

    @Override
    public void updateKey() {
        char c = GameCanvas.keyAsciiPress;
        if (c == '\b' && !user.isEmpty()) {
            user = user.substring(0, user.length() - 1);
        } else if (c > ' ' && c < 0x7F && user.length() < 20) {
            user += c;
        }
        super.updateKey();
    }

    @Override
    public void paint(mGraphics g) {
        int w = GameCanvas.width, h = GameCanvas.height;
        g.setColor(0x1C2733);
        g.fillRect(0, 0, w, h);
        // The panel stays above the on-screen keyboard.
        int y = Math.max(0, Math.min(h / 2 - 50, h - GameCanvas.keyboardHeight - 104));
        Paint.paintFrame(w / 2 - 120, y, 240, 100, g);
        mFont.tahoma_7b_yellow.drawString(g, "DANG NHAP", w / 2, y + 8, 2);
        mFont.tahoma_7_white.drawString(g, "Tai khoan:", w / 2 - 108, y + 34, 0);
        g.setColor(0x10161D);
        g.fillRect(w / 2 - 30, y + 30, 140, 20);
        mFont.tahoma_7_white.drawString(g, user, w / 2 - 26, y + 34, 0);
        if (notice != null) {
            mFont.tahoma_7_red.drawString(g, notice, w / 2, y + 70, 2);
        }
        super.paint(g);
    }

    static String loadUser() {
        try {
            return GameCanvas.rmsDir == null ? null
                    : new String(Files.readAllBytes(GameCanvas.rmsDir.resolve(RMS_USER)), StandardCharsets.UTF_8);
        } catch (IOException missing) {
            return null;
        }
    }

    static String loadToken(String name) {
        try {
            return GameCanvas.rmsDir == null ? null
                    : new String(Files.readAllBytes(GameCanvas.rmsDir.resolve("token." + name)), StandardCharsets.UTF_8);
        } catch (IOException missing) {
            return null;
        }
    }

    static void saveToken(String name, String token) {
        if (GameCanvas.rmsDir != null) {
            try {
                Files.createDirectories(GameCanvas.rmsDir);
                Files.write(GameCanvas.rmsDir.resolve("token." + name), token.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // As for the account name.
            }
        }
    }

    static void saveUser(String name) {
        if (GameCanvas.rmsDir != null) {
            try {
                Files.createDirectories(GameCanvas.rmsDir);
                Files.write(GameCanvas.rmsDir.resolve(RMS_USER), name.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // A record store that cannot be written keeps nothing, as on a full device.
            }
        }
    }
}

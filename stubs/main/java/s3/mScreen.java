// Stand-in for the game client's mScreen: the current screen with its left, center and right
// commands, fired by the soft keys (12, 5, 13) or a tap on them. A command a screen has not
// placed (x < 0) sits in its soft-key slot along the bottom edge.
package s3;

public class mScreen {
    public Command1 left;
    public Command1 center;
    public Command1 right;

    public void switchToMe() {
        GameCanvas.currentScreen = this;
    }

    public void update() {
    }

    public void keyTyped(char c) {
    }

    // A screen that takes typed text gets the digit keys as text, not as game keys.
    public boolean isTextInput() {
        return false;
    }

    public void updateKey() {
        Command1 hit = GameCanvas.keyDown[12] ? left : GameCanvas.keyDown[5] ? center : GameCanvas.keyDown[13] ? right : null;
        if (hit == null && GameCanvas.isPointerJustRelease) {
            hit = hit(left, 0) ? left : hit(center, 1) ? center : hit(right, 2) ? right : null;
        }
        if (hit != null) {
            GameCanvas.clearKeys();
            hit.performAction();
        }
    }

    public void paint(mGraphics g) {
        paintCommand(g, left, 0);
        paintCommand(g, center, 1);
        paintCommand(g, right, 2);
    }

    private static void paintCommand(mGraphics g, Command1 c, int slot) {
        if (c == null) {
            return;
        }
        int x = cmdX(c, slot);
        int y = cmdY(c);
        g.setColor(0x3A2A1A);
        g.fillRect(x, y, Command1.W, Command1.H);
        g.setColor(0xC8A060);
        g.drawRect(x, y, Command1.W - 1, Command1.H - 1);
        mFont.tahoma_7b_white.drawString(g, c.caption, x + Command1.W / 2, y + 4, mFont.CENTER);
    }

    private static boolean hit(Command1 c, int slot) {
        return c != null && GameCanvas.px >= cmdX(c, slot) && GameCanvas.px < cmdX(c, slot) + Command1.W
                && GameCanvas.py >= cmdY(c) && GameCanvas.py < cmdY(c) + Command1.H;
    }

    private static int cmdX(Command1 c, int slot) {
        return c.x >= 0 ? c.x : slot == 0 ? 1 : slot == 1 ? GameCanvas.width / 2 - Command1.W / 2 : GameCanvas.width - Command1.W - 1;
    }

    private static int cmdY(Command1 c) {
        return c.y >= 0 ? c.y : GameCanvas.height - Command1.H - 1;
    }
}

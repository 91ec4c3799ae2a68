// Stand-in for the game client's screen (not rebuilt): three softkey commands, fired by their key
// (fire/OK for the centre one, the right softkey for the right one) or by a tap on them.
package s2;

public class mScreen {

    public Command1 left, center, right;

    public void switchToMe() {
        GameCanvas.currentScreen = this;
    }

    public void update() {
    }

    /** A screen that takes typed text gets the digit keys as text, not as game keys. */
    public boolean isTextInput() {
        return false;
    }

    public void updateKey() {
        Command1 cmd = GameCanvas.keyPressed[5] ? center : GameCanvas.keyPressed[13] ? right : null;
        if (cmd == null && GameCanvas.isPointerClick) {
            cmd = hit(left, 0) ? left : hit(center, 1) ? center : hit(right, 2) ? right : null;
        }
        if (cmd != null) {
            cmd.performAction();
        }
    }

    /** Draws the softkeys. */
    public void paint(mGraphics g) {
        paintCommand(g, left, 0);
        paintCommand(g, center, 1);
        paintCommand(g, right, 2);
    }

    private static void paintCommand(mGraphics g, Command1 c, int slot) {
        if (c != null) {
            int x = cmdX(c, slot), y = cmdY(c);
            g.setColor(0x3B2A14);
            g.fillRect(x, y, Command1.W, Command1.H);
            g.setColor(0xE0B050);
            g.drawRect(x, y, Command1.W - 1, Command1.H - 1);
            mFont.tahoma_7b_white.drawString(g, c.caption, x + Command1.W / 2, y + 5, 2);
        }
    }

    private static boolean hit(Command1 c, int slot) {
        return c != null && GameCanvas.px >= cmdX(c, slot) && GameCanvas.px < cmdX(c, slot) + Command1.W
                && GameCanvas.py >= cmdY(c) && GameCanvas.py < cmdY(c) + Command1.H;
    }

    private static int cmdX(Command1 c, int slot) {
        return c.x >= 0 ? c.x : slot == 0 ? 2 : slot == 1 ? GameCanvas.width / 2 - Command1.W / 2
                : GameCanvas.width - Command1.W - 2;
    }

    private static int cmdY(Command1 c) {
        return c.y >= 0 ? c.y : GameCanvas.height - Command1.H - 2;
    }
}

package s3;

// Stand-in for the game client's mScreen: the current screen with its left, center and right
// commands, fired by the soft keys (12, 5, 13) or a tap on them.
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
        Command1 hit = null;
        if (GameCanvas.keyDown[12]) {
            hit = left;
        } else if (GameCanvas.keyDown[5]) {
            hit = center;
        } else if (GameCanvas.keyDown[13]) {
            hit = right;
        } else if (GameCanvas.isPointerJustRelease) {
            Command1[] all = {left, center, right};
            for (Command1 c : all) {
                if (c != null && c.contains(GameCanvas.px, GameCanvas.py)) {
                    hit = c;
                }
            }
        }
        if (hit != null) {
            GameCanvas.clearKeys();
            hit.performAction();
        }
    }

    public void paint(mGraphics g) {
        int y = GameCanvas.height - Command1.H - 1;
        paintCommand(g, left, 1, y);
        paintCommand(g, center, GameCanvas.width / 2 - Command1.W / 2, y);
        paintCommand(g, right, GameCanvas.width - Command1.W - 1, y);
    }

    private static void paintCommand(mGraphics g, Command1 c, int x, int y) {
        if (c == null) {
            return;
        }
        if (c.x < 0) {
            c.x = x;
            c.y = y;
        }
        c.paint(g);
    }
}

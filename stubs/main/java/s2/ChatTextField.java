// Stand-in for the game client's chat input line (not rebuilt): it is never opened here, so it
// draws nothing.
package s2;

public class ChatTextField {

    private static ChatTextField instance;

    public static ChatTextField gI() {
        if (instance == null) {
            instance = new ChatTextField();
        }
        return instance;
    }

    public void paint(mGraphics g) {
    }
}

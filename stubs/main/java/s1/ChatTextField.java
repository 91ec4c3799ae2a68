// Stand-in for the game client's ChatTextField: the chat input box, never opened in the
// stand-in, so it paints nothing.
package s1;

public final class ChatTextField {
    private static final ChatTextField instance = new ChatTextField();

    public static ChatTextField gI() {
        return instance;
    }

    public void paint(mGraphics g) {
    }
}

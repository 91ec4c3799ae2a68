package s1;

// Stand-in for the game client's Info: the server notice ticker; the local game sends none.
public final class Info {
    private Info() {
    }

    public static void paint(mGraphics g) {
    }
}

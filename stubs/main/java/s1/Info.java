// Stand-in for the game client's Info: the server notice ticker; the local game sends none.
package s1;

public final class Info {
    private Info() {
    }

    public static void paint(mGraphics g) {
    }
}

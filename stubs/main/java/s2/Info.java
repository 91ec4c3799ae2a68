// Stand-in for the game client's server notice ticker (not rebuilt): no server, no notices.
package s2;

public final class Info {

    private Info() {
    }

    public static void paint(mGraphics g) {
    }
}

// Stand-in for the game client's personal notice line (not rebuilt): no server, no notices.
package s2;

public final class InfoMe {

    private InfoMe() {
    }

    public static void paint(mGraphics g) {
    }
}

// Stand-in for the game client's InfoMe: the player's own notices; the local game sends none.
package s1;
public final class InfoMe {
    private InfoMe() {
    }

    public static void paint(mGraphics g) {
    }
}

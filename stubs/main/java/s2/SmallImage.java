// Stand-in for the game client's small-image atlas (not rebuilt): each image id draws as a plain
// 12x12 box in a colour of its own.
package s2;

public final class SmallImage {

    private SmallImage() {
    }

    public static void drawSmallImageNew(mGraphics g, int id, int x, int y, int transform, int anchor) {
        g.fillBox(x, y, 12, 12, anchor, 0x505050 + (id * 0x3B5F29 & 0x9F9F9F));
    }
}

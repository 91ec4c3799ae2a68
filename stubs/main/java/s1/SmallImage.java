// Stand-in for the game client's SmallImage: every small image id is a 12x12 solid block whose
// colour follows from the id.
package s1;

import java.util.HashMap;

public final class SmallImage {
    private static final HashMap<Integer, Image> images = new HashMap<>();

    private SmallImage() {
    }

    public static void drawSmallImageNew(mGraphics g, int id, int x, int y, int transform, int anchor) {
        Image img = images.computeIfAbsent(id, k -> new Image(12, 12, 0x404040 | (k * 0x9E3779B1 & 0xBFBFBF)));
        g.drawImage(img, x, y, anchor);
    }
}

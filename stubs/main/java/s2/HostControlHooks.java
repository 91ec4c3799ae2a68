// Stand-in for the game client's control hooks (not rebuilt): the avatar capture draws the local
// character as the plain figure Char paints.
package s2;

public final class HostControlHooks {

    private HostControlHooks() {
    }

    /** [w, h, head, body, leg, weapon, w*h ARGB pixels], or null while no character is in game. */
    public static int[] captureAvatar() {
        Char c = Char.getMyChar();
        if (c == null) {
            return null;
        }
        int w = Char.FIGURE_W, h = Char.FIGURE_H;
        int[] out = new int[6 + w * h];
        out[0] = w;
        out[1] = h;
        out[2] = c.head;
        out[3] = c.body;
        out[4] = c.leg;
        out[5] = c.wp;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = c.figurePixel(x, y);
                out[6 + y * w + x] = rgb < 0 ? 0 : 0xFF000000 | rgb;
            }
        }
        return out;
    }
}

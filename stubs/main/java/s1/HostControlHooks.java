// Stand-in for the game client's HostControlHooks: captureAvatar draws the local character as a
// plain figure (the same legs, body and head as Char.paint) into [w, h, head, body, leg, weapon,
// w*h ARGB], or null while no character is in the game.
package s1;

public final class HostControlHooks {
    private HostControlHooks() {
    }

    public static int[] captureAvatar() {
        Char me = Char.getMyChar();
        if (me == null) {
            return null;
        }
        int w = me.cw;
        int h = me.ch;
        int[] blob = new int[6 + Math.max(0, w) * Math.max(0, h)];
        blob[0] = w;
        blob[1] = h;
        blob[2] = me.head;
        blob[3] = me.body;
        blob[4] = me.leg;
        blob[5] = me.wp;
        // Head in the middle half of the top third, body below it, legs at the bottom; the rest
        // stays transparent.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean head = y < h / 3;
                if (!head || (x >= w / 4 && x < w - w / 4)) {
                    int part = head ? me.head : y < h * 2 / 3 ? me.body : me.leg;
                    blob[6 + y * w + x] = 0xFF000000 | Char.partColor(part);
                }
            }
        }
        return blob;
    }
}

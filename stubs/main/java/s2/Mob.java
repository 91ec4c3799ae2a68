// Stand-in for the game client's monster (not rebuilt): a plain red box.
package s2;

import java.util.Vector;

public class Mob {

    public static Vector<EggMonters> vEggMonter = new Vector<>();
    public int x, y;

    public void draw(mGraphics g) {
        g.setColor(0xC0392B);
        g.fillRect(x - 10, y - 20, 20, 20);
    }
}

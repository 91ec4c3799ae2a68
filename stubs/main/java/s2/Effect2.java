// Stand-in for the game client's effects (not rebuilt): a plain yellow spark.
package s2;

import java.util.Vector;

public class Effect2 {

    public static Vector<Effect2> vEffect2 = new Vector<>();
    public static Vector<Effect2> vAnimateEffect = new Vector<>();
    public static Vector<Effect2> vEffect2Outside = new Vector<>();
    public int x, y;

    public void paint(mGraphics g) {
        g.setColor(0xFFE066);
        g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
    }
}

// Stand-in for the game client's Effect2: an effect drawn as a plain ring of dots.
package s1;

import java.util.Vector;

public class Effect2 {
    public static final Vector vEffect2 = new Vector();
    public static final Vector vAnimateEffect = new Vector();
    public static final Vector vEffect2Outside = new Vector();

    public int x;
    public int y;

    public void paint(mGraphics g) {
        g.setColor(0xFFF176);
        g.fillArc(x - 6, y - 6, 12, 12, 0, 360);
    }
}

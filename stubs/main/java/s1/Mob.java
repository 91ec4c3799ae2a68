// Stand-in for the game client's Mob: a monster drawn as a plain block.
package s1;

import java.util.Vector;

public class Mob {
    public static final Vector vEggMonter = new Vector();

    public int x;
    public int y;

    public void paint(mGraphics g) {
        g.setColor(0x8E24AA);
        g.fillRect(x - 10, y - 16, 20, 16);
    }
}

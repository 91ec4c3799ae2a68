// Stand-in for the game client's monster soul (not rebuilt): a plain pale dot.
package s2;

public class MobSoul {

    public int x, y;

    public void paint(mGraphics g) {
        g.setColor(0xDDEEFF);
        g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
    }
}

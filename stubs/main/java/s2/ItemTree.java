// Stand-in for the game client's tree (not rebuilt): a plain trunk and crown.
package s2;

public class ItemTree {

    public int x, y;

    ItemTree(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(mGraphics g) {
        g.setColor(0x6B4226);
        g.fillRect(x - 3, y - 20, 6, 20);
        g.setColor(0x2E8B57);
        g.fillArc(x - 14, y - 44, 28, 28, 0, 360);
    }
}

// Stand-in for the game client's ItemTree: a plain tree (trunk and crown).
package s1;

public final class ItemTree {
    public final int x;
    public final int y;

    public ItemTree(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void paint(mGraphics g) {
        g.setColor(0x6B4226);
        g.fillRect(x - 3, y - 30, 6, 30);
        g.setColor(0x2E7D32);
        g.fillArc(x - 16, y - 56, 32, 32, 0, 360);
    }
}

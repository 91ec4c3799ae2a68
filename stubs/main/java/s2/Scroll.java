// Stand-in for the game client's scroll bar (not rebuilt): a plain thumb beside a list.
package s2;

public class Scroll {

    private int count, itemH, x, y, w, h;

    public void setStyle(int count, int itemH, int x, int y, int w, int h, boolean vertical, int cols) {
        this.count = count;
        this.itemH = itemH;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void paint(mGraphics g) {
        int total = Math.max(h, count * itemH);
        g.setColor(0xE0B050);
        g.fillRect(x + w - 4, y, 2, h * h / Math.max(1, total));
    }
}

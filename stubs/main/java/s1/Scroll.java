// Stand-in for the game client's Scroll: a list's scroll bar, drawn as a track with a thumb.
package s1;
public final class Scroll {
    private int nItem;
    private int itemH;
    private int x;
    private int y;
    private int w;
    private int h;
    public int cmy;

    public void setStyle(int nItem, int itemH, int x, int y, int w, int h, boolean upDown, int nItemRow) {
        this.nItem = nItem;
        this.itemH = itemH;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void paint(mGraphics g) {
        int total = nItem * itemH;
        if (total <= h) {
            return;
        }
        g.setColor(0x5D4037);
        g.fillRect(x + w - 5, y, 3, h);
        g.setColor(0xD7B56D);
        g.fillRect(x + w - 5, y + cmy * h / total, 3, h * h / total);
    }
}

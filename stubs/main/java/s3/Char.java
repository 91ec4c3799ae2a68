// Stand-in for the game client's Char: plain field values and a plain figure (legs, body, head
// in colours that follow the part ids) with the name above it.
package s3;

public class Char {
    public static Char myChar;

    public String cName;
    public int cx;
    public int cy;
    public int cw = 20;
    public int ch = 36;
    public int head = 21;
    public int body = 22;
    public int leg = 23;
    public int wp = 24;
    public int clevel = 1;
    public int cHp = 100;
    public int cMaxHp = 100;
    public int cMP = 50;
    public int cMaxMP = 50;

    public Char(String name) {
        cName = name;
    }

    static int partColor(int id) {
        return 0x303030 | (id * 0x9E3779B1 & 0xCFCFCF);
    }

    public void paint(mGraphics g) {
        int x = cx - cw / 2;
        int top = cy - ch;
        g.setColor(partColor(leg));
        g.fillRect(x + 2, cy - ch / 3, cw - 4, ch / 3);
        g.setColor(partColor(body));
        g.fillRect(x, top + ch / 3, cw, ch / 3);
        g.setColor(partColor(head));
        g.fillArc(x + 2, top, cw - 4, ch / 3, 0, 360);
        g.setColor(partColor(wp));
        g.fillRect(x + cw, top + ch / 3, 3, ch / 2);
        mFont.tahoma_7_white.drawString(g, cName, cx, top - 14, mFont.CENTER);
    }
}

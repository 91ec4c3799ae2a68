// Stand-in for the game client's Char: plain field values and a plain figure (legs, body, head
// in colours that follow the part ids) with the name above it.
package s3;

import java.util.HashMap;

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
    public boolean isCaptcha;
    // The bag: a new character starts with a few potions and food.
    public final Item[] arrItemBag = new Item[30];
    public long xu;
    public long yen;
    public long luong;
    // The character's auto settings, by key: one int, a time in minutes, or a list.
    public final HashMap<String, int[]> autoSettings = new HashMap<>();

    public Char(String name) {
        cName = name;
        arrItemBag[0] = new Item(14, Item.HP_POTION, 5);
        arrItemBag[1] = new Item(15, Item.MP_POTION, 5);
        arrItemBag[2] = new Item(23, Item.FOOD, 2);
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

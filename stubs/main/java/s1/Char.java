// Stand-in for the game client's Char: plain field values and a plain figure (legs, body, head
// in colours that follow the part ids) with the name above it.
package s1;

import java.util.HashMap;
import java.util.Vector;

public class Char {
    public static Char myChar;
    // While set, WorldPaint shows only the waiting screen.
    public static boolean flag;

    public String cName;
    public int cx;
    public int cy;
    public int cw = 20;
    public int ch = 36;
    public int head = 11;
    public int body = 12;
    public int leg = 13;
    public int wp = 14;
    public int statusMe = 1;
    public boolean isCaptcha;
    public ItemMap itemFocus;
    public int clevel = 1;
    public int cHp = 100;
    public int cMaxHp = 100;
    public int cMP = 50;
    public int cMaxMP = 50;
    public long cExp;
    public long cExpDown;
    public int cPk;
    public NClass nClass = new NClass("");
    public int cdame = 10;
    public int cdameDown;
    public int cResFire;
    public int cResIce;
    public int cResWind;
    public int cExactly;
    public int cMiss;
    public int cFatal;
    public int cReactDame;
    public int sysUp;
    public int sysDown;
    public String cClanName = "";
    public int pointUydanh;
    public int countFinishDay;
    public int countLoopBoos;
    public int countPB;
    public int limitTiemnangso;
    public int limitKynangso;
    public int limitPhongLoi;
    public int limitBangHoa;
    public int pointTinhTu;
    public int pointVukhi;
    public int pointLien;
    public int pointNhan;
    public int pointNgocboi;
    public int pointPhu;
    public int pointNon;
    public int pointAo;
    public int pointGangtay;
    public int pointQuan;
    public int pointGiay;
    public final Vector vSkillFight = new Vector();
    public Skill myskill;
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

    public static Char getMyChar() {
        return myChar;
    }

    public int getTypeIndex() {
        return 0;
    }

    public long getPower() {
        return (long) cdame * clevel;
    }

    // Positions are not interpolated between frames in the stand-in.
    public void beginLerp(mGraphics g) {
    }

    public void endLerp(mGraphics g) {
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
        CharacterPaint.drawNameShort(this, g);
    }
}

// Stand-in for the game client's character (not rebuilt): plain field values, drawn as a plain
// figure of four coloured parts (head, body, legs, weapon).
package s2;

import java.util.HashMap;
import java.util.Vector;

public class Char {

    /** Set while the map loads; the world then paints only the loading screen. */
    public static boolean flag;
    static Char myChar;

    static final int FIGURE_W = 16, FIGURE_H = 24;
    /** Figure parts as {x, y, w, h, part}; part 0 head, 1 body, 2 legs, 3 weapon. */
    private static final int[][] FIGURE = {
        {3, 8, 10, 10, 1}, {4, 0, 8, 8, 0}, {4, 18, 3, 6, 2}, {9, 18, 3, 6, 2}, {13, 6, 2, 14, 3}};

    public String cName = "";
    public String cClanName = "";
    public NClass nClass = new NClass();
    public int cx, cy, statusMe;
    public int head = 11, body = 12, leg = 13, wp = 14;
    public int clevel = 1, cHp = 100, cMaxHp = 100, cMP = 50, cMaxMP = 50;
    public long cExp, cExpDown;
    public boolean isCaptcha;
    public ItemMap itemFocus;
    public Vector<Skill> vSkillFight = new Vector<>();
    public Skill myskill;
    public int cPk, cdame = 10, cdameDown, cResFire, cResIce, cResWind, cExactly, cMiss, cFatal, cReactDame;
    public int sysUp, sysDown, statTotal;
    public int countFinishDay, countLoopBoos, countPB;
    public int limitTiemnangso, limitKynangso, limitPhongLoi, limitBangHoa;
    public int pointTinhTu, pointUydanh, pointVukhi, pointLien, pointNhan, pointNgocboi, pointPhu;
    public int pointNon, pointAo, pointGangtay, pointQuan, pointGiay;
    /** The bag; a new character starts with a few potions and food. */
    public GameScr.Item[] arrItemBag = new GameScr.Item[30];
    public long xu, yen, luong;
    /** The character's auto settings, by key: one int, a time in minutes, or a list. */
    public HashMap<String, int[]> autoSettings = new HashMap<>();

    public Char() {
    }

    Char(String name) {
        cName = name;
        arrItemBag[0] = new GameScr.Item(14, GameScr.Item.HP_POTION, 5);
        arrItemBag[1] = new GameScr.Item(15, GameScr.Item.MP_POTION, 5);
        arrItemBag[2] = new GameScr.Item(23, GameScr.Item.FOOD, 2);
        myskill = new Skill();
        vSkillFight.add(myskill);
    }

    public static Char getMyChar() {
        return myChar;
    }

    public int getGroupIndex() {
        return 0;
    }

    public int getStatTotal() {
        return statTotal;
    }

    /** Starts drawing at the interpolated position; the stand-in moves in whole ticks. */
    public void beginLerp(mGraphics g) {
    }

    public void endLerp(mGraphics g) {
    }

    public void paint(mGraphics g) {
        for (int[] r : FIGURE) {
            g.setColor(partColor(r[4]));
            g.fillRect(cx - FIGURE_W / 2 + r[0], cy - FIGURE_H + r[1], r[2], r[3]);
        }
        CharacterPaint.drawNameShort(this, g);
    }

    /** The figure's colour at (x, y), or -1 where it is see-through. */
    int figurePixel(int x, int y) {
        int rgb = -1;
        for (int[] r : FIGURE) {
            if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
                rgb = partColor(r[4]);
            }
        }
        return rgb;
    }

    int partColor(int part) {
        int id = part == 0 ? head : part == 1 ? body : part == 2 ? leg : wp;
        return 0x404040 + (id * 0x2A4F37 & 0x9F9F9F);
    }

    public static class NClass {
        public String name = "Chua vao lop";
    }

    public static class Skill {
        public void paint(int x, int y, mGraphics g) {
            g.setColor(0x3A7BD5);
            g.fillRect(x - 8, y - 8, 16, 16);
        }
    }
}

// Stand-in for the game client's in-game screen (not rebuilt): plain field values for the world,
// the HUD and the panels; one plain map loaded locally at login. It paints through WorldPaint.
package s2;

import java.util.Vector;

/**
 * Keeps the in-game screen as a single instance from gI, with world, HUD and panel state in static
 * fields. loadMap fills the map, the HUD layout and the own character's start position, so a
 * character must already exist when it runs. In each tick, update clamps the camera's top-left to
 * the map with the character centred across and two thirds down, and updateKey walks the character
 * four pixels left or right before the base softkey handling. paint hands all drawing to
 * WorldPaint.
 */
public class GameScr extends mScreen {

    private static GameScr instance;

    public static int gW, gH, gW23, gH2, camPrevX, camPrevY;

    public static Vector<ItemTree> vTreeBack = new Vector<>(), vTreeMid = new Vector<>(), vTreeFront = new Vector<>();
    public static Vector<Mob> vMobAttack = new Vector<>();
    public static Vector<BuNhin> vMob = new Vector<>();
    public static Vector<Npc> vSet = new Vector<>();
    public static Vector<Char> vCharInMap = new Vector<>();
    public static Vector<Party> vParty = new Vector<>();
    public static Vector<NpcMarker> vNpc = new Vector<>();
    public static Vector<ItemMap> vItemMap = new Vector<>();
    public static Vector<MobSoul> vMobSoul = new Vector<>();

    public static int[] flyTextState = {-1, -1, -1, -1, -1}, flyTextType = new int[5], flyTextX = new int[5], flyTextY = new int[5];
    public static String[] flyTextValue = new String[5];
    public static int[] splashState = {-1, -1}, splashDir = new int[2], splashIndex = new int[2], splashX = new int[2], splashY = new int[2];

    public static Image[] imgSplash = {new Image(24, 24, 0xFFFFFF)};
    public static Image[] imgHud = {new Image(46, 34, 0x3B2A14), new Image(46, 40, 0x3B2A14)};
    public static Image imgEggMonster = new Image(32, 128, 0xE8D8A0);
    public static Image imgBarIcon = new Image(18, 12, 0xC04040);
    public static Image imgExpBar = new Image(120, 3, 0x303030);

    /** Experience needed for each level. */
    public static long[] exps = new long[131];
    public static int hudY, hudFillX, hudFillWidth, hudRightX, hpBarX, hpBarY, expBarWidth;
    public static int hpBarWidth = 80, mpBarWidth = 80, mpBarHeight = 4, hudUpperCount, hudLowerCount;
    public static boolean paintedTouch;

    public static boolean isPaintInfoMe, isPaintExtraUI, isPaintStore, isPaintEliteShop, isPaintUpGrade;
    public static boolean isPaintNonNam, isPaintNonNu, isPaintAoNam, isPaintAoNu, isPaintGangTayNam, isPaintGangTayNu;
    public static boolean isPaintQuanNam, isPaintQuanNu, isPaintGiayNam, isPaintGiayNu, isPaintLien, isPaintNhan;
    public static boolean isPaintNgocBoi, isPaintPhu, isPaintWeapon;
    public static int indexMenu, indexRow = -1, indexTitle, infoPage, infoRowCount, infoTextX, infoTextY;
    public static int popupX, popupY, popupW, popupH;
    public static Scroll infoScroll = new Scroll();
    public static Char currentCharViewInfo;
    public static Item[] arrItemStore, arrItemBook, arrItemFashion, arrItemClanShop, arrItemElites;
    public static Item[] arrItemNonNam, arrItemNonNu, arrItemAoNam, arrItemAoNu, arrItemGangTayNam, arrItemGangTayNu;
    public static Item[] arrItemQuanNam, arrItemQuanNu, arrItemGiayNam, arrItemGiayNu, arrItemLien, arrItemNhan;
    public static Item[] arrItemNgocBoi, arrItemPhu, arrItemWeapon;

    static {
        for (int i = 0; i < exps.length; i++) {
            exps[i] = 100L * (i + 1) * (i + 1);
        }
    }

    public int arrowOffset;
    public int[] captchaMarks = {-1, -1, -1, -1, -1};
    public Command1 cmdDefaultLeft, cmdDefaultRight;

    public static GameScr gI() {
        if (instance == null) {
            instance = new GameScr();
        }
        return instance;
    }

    public static boolean isPaintUI() {
        return isPaintStore || isPaintNonNam || isPaintNonNu || isPaintAoNam || isPaintAoNu || isPaintGangTayNam
                || isPaintGangTayNu || isPaintQuanNam || isPaintQuanNu || isPaintGiayNam || isPaintGiayNu
                || isPaintLien || isPaintNhan || isPaintNgocBoi || isPaintPhu || isPaintWeapon || isPaintEliteShop
                || isPaintUpGrade;
    }

    /** No quest guides the player locally. */
    public static byte getGuideNpcId() {
        return -1;
    }

    /** The one plain map: ground, two trees, an NPC, a training dummy and an exit at each side. */
    static void loadMap() {
        TileMap.mapID = 22;
        TileMap.mapName = "Lang Tone";
        TileMap.vGo.clear();
        TileMap.vGo.add(new Waypoint(0, 264, 24, 312));
        TileMap.vGo.add(new Waypoint(TileMap.pxw - 24, 264, TileMap.pxw, 312));
        vTreeBack.clear();
        vTreeBack.add(new ItemTree(200, 312));
        vTreeFront.clear();
        vTreeFront.add(new ItemTree(720, 312));
        vSet.clear();
        vSet.add(new Npc("Kanata", 5, 430, 312));
        vMob.clear();
        vMob.add(new BuNhin("Bu nhin", 580, 312));
        Char.getMyChar().cx = 300;
        Char.getMyChar().cy = 312;
        gW = GameCanvas.width;
        gH = GameCanvas.height;
        hudY = gH - 40;
        hpBarX = 70;
        hpBarY = hudY + 6;
        hudFillX = 48;
        hudFillWidth = gW - 96;
        hudRightX = gW;
        expBarWidth = gW - 100;
        popupW = 220;
        popupH = gH - 80;
        popupX = (gW - popupW) / 2;
        popupY = 30;
    }

    /** The camera follows the own character. */
    @Override
    public void update() {
        Char c = Char.getMyChar();
        camPrevX = gW23;
        camPrevY = gH2;
        gW23 = Math.max(0, Math.min(TileMap.pxw - gW, c.cx - gW / 2));
        gH2 = Math.max(0, Math.min(TileMap.pxh - gH, c.cy - gH * 2 / 3));
        arrowOffset = GameCanvas.gameTick / 4 % 4;
    }

    /** Left and right walk. */
    @Override
    public void updateKey() {
        Char c = Char.getMyChar();
        if (GameCanvas.keyHold[4]) {
            c.cx = Math.max(8, c.cx - 4);
        } else if (GameCanvas.keyHold[6]) {
            c.cx = Math.min(TileMap.pxw - 8, c.cx + 4);
        }
        super.updateKey();
    }

    @Override
    public void paint(mGraphics g) {
        WorldPaint.paint(this, g);
    }

    public void paintSuper(mGraphics g) {
        super.paint(g);
    }

    /** One item: its icon, and as a bag entry its template, count, upgrade level, lock and use. */
    public static class Item {
        public static final int GEAR = 0, HP_POTION = 1, MP_POTION = 2, FOOD = 3;
        public int iconID;
        public int templateId, quantity, upgrade, kind;
        public boolean isLock;

        public Item() {
        }

        Item(int templateId, int kind, int quantity) {
            this.templateId = templateId;
            this.kind = kind;
            this.quantity = quantity;
        }
    }
}

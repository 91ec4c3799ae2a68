// Stand-in for the game client's GameScr: the world screen of the one local map, with plain
// field values; the player walks with keys 4/6 (or by holding a touch) and the camera follows.
// It paints through WorldPaint; the left soft key opens HelpCanvas.
package s1;

import java.util.Vector;

public class GameScr extends mScreen implements IActionListener {
    private static GameScr instance;

    public static final Vector vTreeBack = new Vector();
    public static final Vector vTreeMid = new Vector();
    public static final Vector vTreeFront = new Vector();
    public static final Vector vMobAttack = new Vector();
    public static final Vector vMob = new Vector();
    public static final Vector vSet = new Vector();
    public static final Vector vCharInMap = new Vector();
    public static final Vector vParty = new Vector();
    public static final Vector vNpc = new Vector();
    public static final Vector vItemMap = new Vector();
    public static final Vector vMobSoul = new Vector();

    public static final Vector arrItemStore = new Vector();
    public static final Vector arrItemBook = new Vector();
    public static final Vector arrItemFashion = new Vector();
    public static final Vector arrItemClanShop = new Vector();
    public static final Vector arrItemNonNam = new Vector();
    public static final Vector arrItemNonNu = new Vector();
    public static final Vector arrItemAoNam = new Vector();
    public static final Vector arrItemAoNu = new Vector();
    public static final Vector arrItemGangTayNam = new Vector();
    public static final Vector arrItemGangTayNu = new Vector();
    public static final Vector arrItemQuanNam = new Vector();
    public static final Vector arrItemQuanNu = new Vector();
    public static final Vector arrItemGiayNam = new Vector();
    public static final Vector arrItemGiayNu = new Vector();
    public static final Vector arrItemLien = new Vector();
    public static final Vector arrItemNhan = new Vector();
    public static final Vector arrItemNgocBoi = new Vector();
    public static final Vector arrItemPhu = new Vector();
    public static final Vector arrItemWeapon = new Vector();
    public static final Vector arrItemElites = new Vector();

    public static final Image imgEggMonster = new Image(32, 128, 0xFFF3E0);
    public static final Image imgHudBar = new Image(100, 9, 0x3E2723);
    public static final Image imgExpBar = new Image(100, 3, 0x263238);
    public static final Image[] imgHudSide = {new Image(46, 36, 0x4E342E), new Image(24, 40, 0x4E342E)};
    public static final Image[] imgSplash = {new Image(24, 24, 0xE1F5FE)};

    // Experience needed at each level.
    public static final long[] exps = new long[131];

    static {
        for (int i = 0; i < exps.length; i++) {
            exps[i] = 100L * (i + 1) * (i + 1);
        }
    }

    // The view: gW23/gH2 its left/top edge on the map, gW/gH its size.
    public static int gW23;
    public static int gH2;
    public static int gW;
    public static int gH;
    public static int camPrevX;
    public static int camPrevY;

    public static int hudTop;
    public static int hudRight;
    public static int hudStripX;
    public static int hudStripW;
    public static int hudBarX;
    public static int hudBarY;
    public static int hpBarW;
    public static int mpBarW;
    public static int mpBarH;
    public static int expBarW;
    public static int hudCountTop;
    public static int hudCountBottom;
    public static boolean touchUiShown;

    public static final String[] flyText = new String[5];
    public static final int[] flyTextState = {-1, -1, -1, -1, -1};
    public static final int[] flyTextType = new int[5];
    public static final int[] flyTextX = new int[5];
    public static final int[] flyTextY = new int[5];
    public static final int[] splashState = {-1, -1};
    public static final int[] splashDir = new int[2];
    public static final int[] splashImgIndex = new int[2];
    public static final int[] splashX = new int[2];
    public static final int[] splashY = new int[2];

    public static int popupX;
    public static int popupY;
    public static int popupW;
    public static int popupH;
    public static int indexMenu;
    public static int indexTitle;
    public static int indexRow = -1;
    public static int infoTab;
    public static int infoX;
    public static int infoY;
    public static int infoRowCount;
    public static final Scroll infoScroll = new Scroll();
    public static Char currentCharViewInfo;

    public static boolean isPaintInfoMe;
    public static boolean isPaintSidePanel;
    public static boolean isPaintStore;
    public static boolean isPaintNonNam;
    public static boolean isPaintNonNu;
    public static boolean isPaintAoNam;
    public static boolean isPaintAoNu;
    public static boolean isPaintGangTayNam;
    public static boolean isPaintGangTayNu;
    public static boolean isPaintQuanNam;
    public static boolean isPaintQuanNu;
    public static boolean isPaintGiayNam;
    public static boolean isPaintGiayNu;
    public static boolean isPaintLien;
    public static boolean isPaintNhan;
    public static boolean isPaintNgocBoi;
    public static boolean isPaintPhu;
    public static boolean isPaintWeapon;
    public static boolean isPaintEliteShop;
    public static boolean isPaintUpGrade;

    public int arrowOffset;
    public int[] captchaKeys = new int[0];
    public final Command1 cmdLeftDefault;
    public final Command1 cmdRightDefault = null;
    private final NpcTemplate guide = new NpcTemplate(5, "Huong dan");

    private GameScr() {
        cmdLeftDefault = new Command1(mResources.HELP, this, 1, null);
        left = cmdLeftDefault;
        layout();
    }

    public static synchronized GameScr gI() {
        if (instance == null) {
            instance = new GameScr();
        }
        return instance;
    }

    void layout() {
        gW = GameCanvas.w;
        gH = GameCanvas.h;
        hudTop = 2;
        hudStripX = 46;
        hudStripW = 100;
        hudBarX = 46;
        hudBarY = hudTop + 4;
        hpBarW = 100;
        mpBarW = 100;
        mpBarH = 6;
        expBarW = 100;
        hudRight = hudStripX + hudStripW + 24;
        popupW = Math.min(GameCanvas.w - 20, 260);
        popupH = Math.min(GameCanvas.h - 40, 280);
        popupX = (GameCanvas.w - popupW) / 2;
        popupY = (GameCanvas.h - popupH) / 2;
    }

    // Fills the local map: trees, a guide NPC, an exit on the right and an item on the ground.
    void loadMap() {
        TileMap.mapName = mResources.mapName;
        int ground = TileMap.pixelHeight - TerrainPaint.GROUND;
        vTreeBack.clear();
        vTreeFront.clear();
        vSet.clear();
        vItemMap.clear();
        TileMap.vGo.clear();
        vTreeBack.add(new ItemTree(80, ground));
        vTreeBack.add(new ItemTree(520, ground));
        vTreeFront.add(new ItemTree(760, ground));
        vSet.add(new Npc(guide, 400, ground));
        vItemMap.add(new ItemMap(new ItemTemplate(7), 300, ground));
        TileMap.vGo.add(new Waypoint(TileMap.pixelWidth - 20, ground - 96, TileMap.pixelWidth, ground));
        Char me = Char.getMyChar();
        me.cx = 120;
        me.cy = ground;
        me.myskill = new Skill(3);
        me.vSkillFight.add(me.myskill);
        update();
        camPrevX = gW23;
        camPrevY = gH2;
    }

    public static boolean isPaintUI() {
        return isPaintStore || isPaintNonNam || isPaintNonNu || isPaintAoNam || isPaintAoNu || isPaintGangTayNam
                || isPaintGangTayNu || isPaintQuanNam || isPaintQuanNu || isPaintGiayNam || isPaintGiayNu
                || isPaintLien || isPaintNhan || isPaintNgocBoi || isPaintPhu || isPaintWeapon || isPaintEliteShop
                || isPaintUpGrade;
    }

    // The guide is the quest target, so an arrow points to it while it is off screen.
    public static byte getTargetNpcTemplateId() {
        return gI().guide.npcTemplateId;
    }

    @Override
    public void perform(int idAction, Object p) {
        if (idAction == 1) {
            HelpCanvas.getInstance().show();
        }
    }

    @Override
    public void update() {
        Char me = Char.getMyChar();
        int dir = 0;
        if (GameCanvas.keyHold[4]) {
            dir = -1;
        } else if (GameCanvas.keyHold[6]) {
            dir = 1;
        } else if (GameCanvas.isPointerDown && GameCanvas.py > GameCanvas.h / 3) {
            int target = GameCanvas.px + gW23;
            dir = target < me.cx - 4 ? -1 : target > me.cx + 4 ? 1 : 0;
        }
        me.cx = Math.max(10, Math.min(TileMap.pixelWidth - 10, me.cx + dir * 4));
        camPrevX = gW23;
        camPrevY = gH2;
        gW23 = Math.max(0, Math.min(TileMap.pixelWidth - gW, me.cx - gW / 2));
        gH2 = Math.max(0, Math.min(TileMap.pixelHeight - gH, me.cy - gH * 2 / 3));
        arrowOffset = GameCanvas.gameTick / 3 % 4;
    }

    @Override
    public void paint(mGraphics g) {
        WorldPaint.paint(this, g);
    }

    public void paintSuper(mGraphics g) {
        super.paint(g);
    }
}

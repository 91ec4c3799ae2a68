// Stand-in for the game client's GameScr: the world screen of the one local map, painted as
// plain shapes (sky, ground, the player) with a text HUD; the player walks with keys 4/6 (or by
// holding a touch) and the view follows. The left soft key opens HelpCanvas.
package s3;

import java.util.Vector;

public class GameScr extends mScreen implements IActionListener {
    // The player's party, leader first.
    public static final Vector<Party> vParty = new Vector<>();
    private static GameScr instance;
    private static final int GROUND = 64;

    private int viewX;

    private GameScr() {
        left = new Command1(mResources.HELP, this, 1, null);
    }

    public static synchronized GameScr gI() {
        if (instance == null) {
            instance = new GameScr();
        }
        return instance;
    }

    void loadMap() {
        TileMap.mapName = mResources.mapName;
        Char.myChar.cx = 120;
        Char.myChar.cy = TileMap.pixelHeight - GROUND;
    }

    @Override
    public void perform(int idAction, Object p) {
        if (idAction == 1) {
            HelpCanvas.getInstance().show();
        }
    }

    @Override
    public void update() {
        Char me = Char.myChar;
        int dir = 0;
        if (GameCanvas.keyHold[4]) {
            dir = -1;
        } else if (GameCanvas.keyHold[6]) {
            dir = 1;
        } else if (GameCanvas.isPointerDown && GameCanvas.py > GameCanvas.height / 3) {
            int target = GameCanvas.px + viewX;
            dir = target < me.cx - 4 ? -1 : target > me.cx + 4 ? 1 : 0;
        }
        me.cx = Math.max(10, Math.min(TileMap.pixelWidth - 10, me.cx + dir * 4));
        viewX = Math.max(0, Math.min(TileMap.pixelWidth - GameCanvas.width, me.cx - GameCanvas.width / 2));
    }

    @Override
    public void paint(mGraphics g) {
        Char me = Char.myChar;
        g.setColor(0x6EB4E6);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        int viewY = Math.max(0, TileMap.pixelHeight - GameCanvas.height);
        g.translate(-viewX, -viewY);
        g.setColor(0x795548);
        g.fillRect(0, TileMap.pixelHeight - GROUND, TileMap.pixelWidth, GROUND);
        me.paint(g);
        g.translate(viewX, viewY);
        g.setColor(0x000000);
        g.fillRect(0, 0, 150, 34);
        mFont.tahoma_7b_white.drawString(g, me.cName + "  Lv " + me.clevel, 4, 2, mFont.LEFT);
        mFont.tahoma_7_red.drawString(g, "HP " + me.cHp + "/" + me.cMaxHp + "  MP " + me.cMP + "/" + me.cMaxMP, 4, 17, mFont.LEFT);
        super.paint(g);
    }
}

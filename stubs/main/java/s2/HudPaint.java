// Stand-in for the game client's HUD and panel painters (not rebuilt): the HUD is plain boxes and
// text. The trade, craft, social and event panels only open on the game server's word, which the
// local stand-in never gives, so their painters have nothing to draw.
package s2;

/**
 * Draws into mGraphics. paintMainHud first resets the translation to the canvas origin. The panels
 * sit in the popup frame whose bounds GameScr.loadMap sets. paintTabPanel clamps indexMenu to the
 * last tab title. paintShop shows an item count, which is 0 for a null list.
 */
public final class HudPaint {

    private HudPaint() {
    }

    public static void resetTranslate(mGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /** Name and level at the top left. */
    public static void paintMainHud(GameScr p, mGraphics g) {
        resetTranslate(g);
        Char c = Char.getMyChar();
        g.setColor(Paint.COLORDARK);
        g.fillRect(0, 0, 130, 18);
        mFont.tahoma_7b_white.drawString(g, c.cName + "  Lv " + c.clevel, 4, 3, 0);
    }

    /** The map name under the minimap. */
    public static void paintSubHud(GameScr p, mGraphics g) {
        mFont.tahoma_7_white.drawString(g, TileMap.mapName, GameCanvas.width - 4, 30, 1);
    }

    /** Five empty quick slots at the bottom right. */
    public static void paintHotbar(GameScr p, mGraphics g) {
        g.setColor(0xE0B050);
        for (int i = 0; i < 5; i++) {
            g.drawRect(GameCanvas.width - 5 * 26 - 4 + i * 26, GameCanvas.height - 62, 22, 22);
        }
    }

    public static void paintTabPanel(GameScr p, mGraphics g, String[] tabs) {
        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
        paintPanelTitle(g, tabs[Math.min(GameScr.indexMenu, tabs.length - 1)], true);
    }

    public static void paintPanelTitle(mGraphics g, String title, boolean centred) {
        mFont.tahoma_7b_yellow.drawString(g, title, centred ? GameScr.popupX + GameScr.popupW / 2 : GameScr.popupX + 8,
                GameScr.popupY + 8, centred ? 2 : 0);
    }

    public static void paintShop(mGraphics g, String[] tabs, GameScr.Item[] items) {
        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
        paintPanelTitle(g, tabs[0], true);
        mFont.tahoma_7_white.drawString(g, (items == null ? 0 : items.length) + " mon", GameScr.popupX + 8, GameScr.popupY + 30, 0);
    }

    public static void paintUpgradePanel(GameScr p, mGraphics g, String[] tabs) {
        paintTabPanel(p, g, tabs);
    }

    public static void paintInfoMeBody(GameScr p, mGraphics g) {
        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
    }

    public static void paintInfoMeOverlay(mGraphics g) {
    }

    public static void paintInfoMeDetail(GameScr p, mGraphics g) {
    }

    public static void paintInfoMeFooter(GameScr p, mGraphics g) {
    }

    /** The d-pad and fire button of the touch controls. */
    public static void paintTouchControl(GameScr p, mGraphics g) {
        g.setColor(0x606060);
        g.fillArc(10, GameCanvas.height - 110, 70, 70, 0, 360);
        g.fillArc(GameCanvas.width - 70, GameCanvas.height - 100, 50, 50, 0, 360);
    }

    public static void paintLuckySpin(GameScr p, mGraphics g) { }
    public static void paintStack(GameScr p, mGraphics g) { }
    public static void paintStackLock(GameScr p, mGraphics g) { }
    public static void paintGrocery(GameScr p, mGraphics g) { }
    public static void paintGroceryLock(GameScr p, mGraphics g) { }
    public static void paintAuctionSale(GameScr p, mGraphics g) { }
    public static void paintAuctionBuy(mGraphics g) { }
    public static void paintConvert(GameScr p, mGraphics g) { }
    public static void paintSplit(GameScr p, mGraphics g) { }
    public static void paintDichChuyen(GameScr p, mGraphics g) { }
    public static void paintTinhluyen(GameScr p, mGraphics g) { }
    public static void paintTajimaDestroy(GameScr p, mGraphics g) { }
    public static void paintUpPearl(GameScr p, mGraphics g) { }
    public static void paintLuyenThach(GameScr p, mGraphics g) { }
    public static void paintBox(GameScr p, mGraphics g) { }
    public static void paintLuyenNgoc(GameScr p, mGraphics g) { }
    public static void paintKhamNgoc(GameScr p, mGraphics g) { }
    public static void paintGiaoDo(GameScr p, mGraphics g) { }
    public static void paintGotNgoc(GameScr p, mGraphics g) { }
    public static void paintThaoNgoc(GameScr p, mGraphics g) { }
    public static void paintExtraPanel(GameScr p, mGraphics g) { }
    public static void paintTrade(GameScr p, mGraphics g) { }
    public static void paintExtraUI(GameScr p, mGraphics g) { }
    public static void paintAuto(mGraphics g) { }
    public static void paintTask(GameScr p, mGraphics g) { }
    public static void paintCharInMap(GameScr p, mGraphics g) { }
    public static void paintTeam(mGraphics g) { }
    public static void paintFindTeam(mGraphics g) { }
    public static void paintFriend(mGraphics g) { }
    public static void paintList(mGraphics g) { }
    public static void paintClan(GameScr p, mGraphics g) { }
    public static void paintUI(GameScr p, mGraphics g) { }
    public static void paintOverlay(mGraphics g) { }
    public static void paintAlert(GameScr p, mGraphics g) { }
    public static void paintLucky_Draw(GameScr p, mGraphics g) { }
}

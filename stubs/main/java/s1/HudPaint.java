// Stand-in for the game client's HudPaint: plain frames and text for the panels and HUD parts
// the local game shows. The panels it never opens (trade, upgrade benches, lucky draws, lists,
// alerts) paint nothing.
package s1;

import java.util.Vector;

public final class HudPaint {
    private HudPaint() {
    }

    public static void resetGraphics(mGraphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.w, GameCanvas.h);
    }

    public static void paintTitle(mGraphics g, String title, boolean focused) {
        mFont f = focused ? mFont.tahoma_7b_yellow : mFont.tahoma_7b_white;
        f.drawString(g, title, GameScr.popupX + GameScr.popupW / 2, GameScr.popupY + 8, mFont.CENTER);
    }

    public static void paintShop(mGraphics g, String[] tabs, Vector items) {
        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
        paintTitle(g, tabs[0], true);
        mFont.tahoma_7_white.drawString(g, "" + items.size(), GameScr.popupX + 12, GameScr.popupY + 32, mFont.LEFT);
    }

    public static void paintItemPanel(GameScr scr, mGraphics g, String[] tabs) {
        Paint.paintFrame(GameScr.popupX, GameScr.popupY, GameScr.popupW, GameScr.popupH, g);
        paintTitle(g, tabs[Math.min(GameScr.indexMenu, tabs.length - 1)], true);
    }

    public static void paintUpgradePanel(GameScr scr, mGraphics g, String[] tabs) {
        paintItemPanel(scr, g, tabs);
    }

    // Map name under the HUD strip.
    public static void paintHudStatus(GameScr scr, mGraphics g) {
        mFont.tahoma_7_white.drawStringBorder(g, TileMap.mapName, 4, GameScr.hudTop + 40, mFont.LEFT, mFont.tahoma_7_grey);
    }

    // A direction pad at the bottom left and an attack button at the bottom right.
    public static void paintTouchControls(GameScr scr, mGraphics g) {
        g.setColor(0x37474F);
        g.fillArc(10, GameCanvas.h - 120, 80, 80, 0, 360);
        g.fillArc(GameCanvas.w - 70, GameCanvas.h - 110, 60, 60, 0, 360);
        g.setColor(0xECEFF1);
        g.fillArc(40, GameCanvas.h - 90, 20, 20, 0, 360);
    }

    public static void paintInfoMeExtras(GameScr scr, mGraphics g) { }
    public static void paintInfoMeFooter(GameScr scr, mGraphics g) { }
    public static void paintInfoMeContent(GameScr scr, mGraphics g) { }
    public static void paintInfoMeOverlay(mGraphics g) { }
    public static void paintLuckySpin(GameScr scr, mGraphics g) { }
    public static void paintStack(GameScr scr, mGraphics g) { }
    public static void paintStackLock(GameScr scr, mGraphics g) { }
    public static void paintGrocery(GameScr scr, mGraphics g) { }
    public static void paintGroceryLock(GameScr scr, mGraphics g) { }
    public static void paintAuctionSale(GameScr scr, mGraphics g) { }
    public static void paintAuctionBuy(mGraphics g) { }
    public static void paintConvert(GameScr scr, mGraphics g) { }
    public static void paintSplit(GameScr scr, mGraphics g) { }
    public static void paintDichChuyen(GameScr scr, mGraphics g) { }
    public static void paintTinhluyen(GameScr scr, mGraphics g) { }
    public static void paintTajimaDestroy(GameScr scr, mGraphics g) { }
    public static void paintUpPearl(GameScr scr, mGraphics g) { }
    public static void paintLuyenThach(GameScr scr, mGraphics g) { }
    public static void paintBox(GameScr scr, mGraphics g) { }
    public static void paintLuyenNgoc(GameScr scr, mGraphics g) { }
    public static void paintKhamNgoc(GameScr scr, mGraphics g) { }
    public static void paintGiaoDo(GameScr scr, mGraphics g) { }
    public static void paintGotNgoc(GameScr scr, mGraphics g) { }
    public static void paintThaoNgoc(GameScr scr, mGraphics g) { }
    public static void paintExtraPanel(GameScr scr, mGraphics g) { }
    public static void paintTrade(GameScr scr, mGraphics g) { }
    public static void paintSidePanel(GameScr scr, mGraphics g) { }
    public static void paintAuto(mGraphics g) { }
    public static void paintTask(GameScr scr, mGraphics g) { }
    public static void paintCharInMap(GameScr scr, mGraphics g) { }
    public static void paintTeam(mGraphics g) { }
    public static void paintFindTeam(mGraphics g) { }
    public static void paintFriend(mGraphics g) { }
    public static void paintList(mGraphics g) { }
    public static void paintClan(GameScr scr, mGraphics g) { }
    public static void paintUI(GameScr scr, mGraphics g) { }
    public static void paintMenuOverlay(mGraphics g) { }
    public static void paintAlert(GameScr scr, mGraphics g) { }
    public static void paintLucky_Draw(GameScr scr, mGraphics g) { }
    public static void paintHudOverlay(GameScr scr, mGraphics g) { }
    public static void paintHudBottom(GameScr scr, mGraphics g) { }
}

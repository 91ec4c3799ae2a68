// Stand-in for the game client's terrain painter (not rebuilt): a plain ground band and a
// minimap box.
package s2;

public final class TerrainPaint {

    private TerrainPaint() {
    }

    public static void paintTileLayer(mGraphics g) {
        g.setColor(0x7A5230);
        g.fillRect(0, TileMap.pxh - 48, TileMap.pxw, 48);
        g.setColor(0x4CAF50);
        g.fillRect(0, TileMap.pxh - 48, TileMap.pxw, 6);
    }

    /** Tiles drawn over characters; the plain map has none. */
    public static void paintTileOverlay(mGraphics g) {
    }

    public static void paintMiniMap(mGraphics g) {
        int w = 60, h = 24, x = GameCanvas.width - w - 4, y = 4;
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        Char c = Char.getMyChar();
        if (c != null) {
            g.setColor(0xFFFFFF);
            g.fillRect(x + c.cx * w / TileMap.pxw - 1, y + c.cy * h / TileMap.pxh - 1, 3, 3);
        }
    }
}

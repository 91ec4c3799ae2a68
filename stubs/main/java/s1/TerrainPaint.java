// Stand-in for the game client's TerrainPaint: the ground of the local map as plain blocks and a
// mini map (the map's outline with the player as a dot).
package s1;

public final class TerrainPaint {
    static final int GROUND = 64;

    private TerrainPaint() {
    }

    public static void paintTileLayer(mGraphics g) {
        g.setColor(0x7CB342);
        g.fillRect(0, TileMap.pixelHeight - GROUND, TileMap.pixelWidth, 8);
        g.setColor(0x795548);
        g.fillRect(0, TileMap.pixelHeight - GROUND + 8, TileMap.pixelWidth, GROUND - 8);
    }

    public static void paintTileOverlay(mGraphics g) {
        g.setColor(0x558B2F);
        for (int x = 0; x < TileMap.pixelWidth; x += 24) {
            g.fillRect(x, TileMap.pixelHeight - GROUND - 3, 3, 3);
        }
    }

    public static void paintMiniMap(mGraphics g) {
        int w = 64;
        int h = w * TileMap.pixelHeight / TileMap.pixelWidth;
        int x = GameCanvas.w - w - 4 - g.getTranslateX();
        int y = 4 - g.getTranslateY();
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
        Char me = Char.getMyChar();
        g.setColor(0xFFEB3B);
        g.fillRect(x + me.cx * w / TileMap.pixelWidth - 1, y + me.cy * h / TileMap.pixelHeight - 2, 3, 3);
    }
}

// Stand-in for the game client's TileMap: the one local map's size and name.
package s3;

public final class TileMap {
    public static int mapID = 1;
    public static int zoneID;
    public static String mapName = "";
    public static int pixelWidth = 960;
    public static int pixelHeight = 360;

    private TileMap() {
    }
}

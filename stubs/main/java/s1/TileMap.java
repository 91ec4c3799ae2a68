// Stand-in for the game client's TileMap: the one local map's size, id, name and exits.
package s1;

import java.util.Vector;

public final class TileMap {
    public static int mapID = 1;
    public static int zoneID;
    public static String mapName = "";
    public static int pixelWidth = 960;
    public static int pixelHeight = 360;
    public static final Vector vGo = new Vector();

    private TileMap() {
    }
}

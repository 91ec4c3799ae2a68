// Stand-in for the game client's map (not rebuilt): its id, name, size in pixels and exits.
package s2;

import java.util.Vector;

public class TileMap {

    public static int mapID, zoneID;
    public static String mapName = "";
    public static int pxw = 960, pxh = 360;
    public static Vector<Waypoint> vGo = new Vector<>();
}

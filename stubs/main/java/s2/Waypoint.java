// Stand-in for the game client's map exit (not rebuilt): its rectangle on the map.
package s2;

public class Waypoint {

    public int minX, minY, maxX, maxY;

    Waypoint(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}

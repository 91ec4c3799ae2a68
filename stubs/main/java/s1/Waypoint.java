// Stand-in for the game client's Waypoint: a map exit rectangle.
package s1;
public final class Waypoint {
    public final int minX;
    public final int minY;
    public final int maxX;
    public final int maxY;

    public Waypoint(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}

// Stand-in for the game client's training dummy (not rebuilt): a name at a map position.
package s2;

public class BuNhin {

    public String name;
    public int x, y;
    public boolean isInjure;

    BuNhin(String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }
}

// Stand-in for the game client's monster egg (not rebuilt): plain fields.
package s2;

public class EggMonters {

    public int x, y, frame;

    public boolean isPaint() {
        return true;
    }
}

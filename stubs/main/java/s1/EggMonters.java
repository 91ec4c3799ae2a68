// Stand-in for the game client's EggMonters: a monster egg and its animation frame.
package s1;
public final class EggMonters {
    public int x;
    public int y;
    public int frame;

    public boolean isPaint() {
        return Camera.isEntityInView(x, y, 32);
    }
}

package s1;

// Stand-in for the game client's EggMonters: a monster egg and its animation frame.
public final class EggMonters {
    public int x;
    public int y;
    public int frame;

    public boolean isPaint() {
        return Camera.isEntityInView(x, y, 32);
    }
}

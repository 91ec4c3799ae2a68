// Stand-in for the game client's MobSoul: a soul left by a monster, a plain dot.
package s1;

public final class MobSoul {
    public int x;
    public int y;

    public void paint(mGraphics g) {
        g.setColor(0xB3E5FC);
        g.fillArc(x - 4, y - 4, 8, 8, 0, 360);
    }
}

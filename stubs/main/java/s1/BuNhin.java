// Stand-in for the game client's BuNhin: a training dummy.
package s1;
public final class BuNhin {
    public String name = "";
    public int x;
    public int y;
    public boolean isInjure;
}

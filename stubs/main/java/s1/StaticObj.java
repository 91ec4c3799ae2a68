// Stand-in for the game client's StaticObj: the anchor constants (J2ME values).
package s1;

public final class StaticObj {
    public static final int TOP_LEFT = 0;
    public static final int VCENTER_HCENTER = 3;

    private StaticObj() {
    }
}

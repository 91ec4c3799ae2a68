// Stand-in for the game client's anchor constants (not rebuilt).
package s2;

public final class StaticObj {

    public static final int TOP_LEFT = 0;
    public static final int VCENTER_HCENTER = 3;

    private StaticObj() {
    }
}

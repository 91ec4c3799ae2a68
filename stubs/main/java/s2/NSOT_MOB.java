// Stand-in for the game client's targeted-monster marker (not rebuilt): radius 0 shows none.
package s2;

public final class NSOT_MOB {

    public static int centerX, centerY, radius;

    private NSOT_MOB() {
    }
}

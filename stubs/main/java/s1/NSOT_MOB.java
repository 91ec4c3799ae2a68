// Stand-in for the game client's NSOT_MOB: the marked area around a target monster (none while
// radius is 0).
package s1;

public final class NSOT_MOB {
    public static int centerX;
    public static int centerY;
    public static int radius;

    private NSOT_MOB() {
    }
}

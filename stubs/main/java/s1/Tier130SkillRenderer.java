// Stand-in for the game client's tier-130 skill renderer: the stand-in casts no such skills, so
// both layers are empty.
package s1;

public final class Tier130SkillRenderer {
    private Tier130SkillRenderer() {
    }

    public static void paintCast(mGraphics g) {
    }

    public static void paintFront(mGraphics g) {
    }
}

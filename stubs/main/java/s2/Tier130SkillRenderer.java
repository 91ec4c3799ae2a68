// Stand-in for the game client's level-130 skill effects (not rebuilt): no skill is cast locally,
// so there is nothing to draw.
package s2;

public final class Tier130SkillRenderer {

    private Tier130SkillRenderer() {
    }

    public static void paintCast(mGraphics g) {
    }

    public static void paintFront(mGraphics g) {
    }
}

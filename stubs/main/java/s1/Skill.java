// Stand-in for the game client's Skill: its icon is a plain block.
package s1;

public final class Skill {
    public final int iconId;

    public Skill(int iconId) {
        this.iconId = iconId;
    }

    public void paint(int x, int y, mGraphics g) {
        SmallImage.drawSmallImageNew(g, iconId, x, y, 0, StaticObj.VCENTER_HCENTER);
    }
}

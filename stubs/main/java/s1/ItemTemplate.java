// Stand-in for the game client's ItemTemplate: the icon an item shows.
package s1;

public final class ItemTemplate {
    public final int iconID;

    public ItemTemplate(int iconID) {
        this.iconID = iconID;
    }
}

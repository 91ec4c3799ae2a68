// Stand-in for the game client's ItemMap: an item lying on the map.
package s1;

public final class ItemMap {
    public final ItemTemplate template;
    public int x;
    public int y;
    public int jumpY;

    public ItemMap(ItemTemplate template, int x, int y) {
        this.template = template;
        this.x = x;
        this.y = y;
    }
}

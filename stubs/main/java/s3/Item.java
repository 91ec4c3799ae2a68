// Stand-in for the game client's Item: one bag entry (template, count, upgrade level, lock) and
// what it is used for.
package s3;

public final class Item {
    public static final int GEAR = 0;
    public static final int HP_POTION = 1;
    public static final int MP_POTION = 2;
    public static final int FOOD = 3;

    public int templateId;
    public int quantity;
    public int upgrade;
    public boolean isLock;
    public int kind;

    public Item(int templateId, int kind, int quantity) {
        this.templateId = templateId;
        this.kind = kind;
        this.quantity = quantity;
    }
}

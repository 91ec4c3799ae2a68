/*
 * Holds one slot's inventory captured at a point in time: bag and box entry lists plus four
 * currency totals. Every field is final and set once in the constructor, and every getter returns
 * the stored value directly.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.List;

import xyz.torravia.ui.first.view.ImmutableLists;

/**
 * Inventory read model for one slot: bag and box entries plus currency amounts.
 */
public final class InventorySnapshot {
    private final int slot;
    private final long capturedAtMs;
    private final List<Entry> bag;
    private final List<Entry> box;
    private final long yen;
    private final long xu;
    private final long luong;
    private final long luongTradeable;

    /**
     * Currency values are stored as given, with no range check, so negative amounts are kept.
     */
    public InventorySnapshot(int slot, long capturedAtMs, List<Entry> bag, List<Entry> box,
                             long yen, long xu, long luong, long luongTradeable) {
        this.slot = slot;
        this.capturedAtMs = capturedAtMs;
        this.bag = copy(bag);
        this.box = copy(box);
        this.yen = yen;
        this.xu = xu;
        this.luong = luong;
        this.luongTradeable = luongTradeable;
    }

    /**
     * Null and empty lists both become Collections.emptyList(), so bag() and box() never return
     * null; nonempty lists go to ImmutableLists.copyOf.
     */
    private static List<Entry> copy(List<Entry> entries) {
        return entries == null || entries.isEmpty()
                ? Collections.<Entry>emptyList()
                : ImmutableLists.copyOf(entries);
    }

    public int slot() { return slot; }
    public long capturedAtMs() { return capturedAtMs; }
    public List<Entry> bag() { return bag; }
    public List<Entry> box() { return box; }
    public long yen() { return yen; }
    public long xu() { return xu; }
    public long luong() { return luong; }
    public long luongTradeable() { return luongTradeable; }

    /**
     * Entry defines no equals or hashCode, so two entries with equal fields are compared by
     * identity.
     */
    public static final class Entry {
        private final int templateId;
        private final int quantity;
        private final int upgrade;
        private final boolean locked;

        public Entry(int templateId, int quantity, int upgrade, boolean locked) {
            this.templateId = templateId;
            this.quantity = quantity;
            this.upgrade = upgrade;
            this.locked = locked;
        }
        public int templateId() { return templateId; }
        public int quantity() { return quantity; }
        public int upgrade() { return upgrade; }
        public boolean locked() { return locked; }
    }
}

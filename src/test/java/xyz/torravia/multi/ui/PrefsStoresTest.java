/*
 * Checks that BubblePositionStore and PinStore keep values per edition through a CachingPrefs over
 * an in-memory store, and flush each write at once. A fresh CachingPrefs over the same disk plays
 * a later start, so it can only see what reached storage.
 */
package xyz.torravia.multi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrefsStoresTest {
    private final MemoryPrefs disk = new MemoryPrefs();
    private final InstanceManagerStage.CachingPrefs prefs = new InstanceManagerStage.CachingPrefs(disk);

    @Test
    public void bubblePositionIsSavedPerEditionAndReadBack() {
        BubblePositionStore store = new BubblePositionStore(prefs, "x3");
        // Nothing saved yet: present is false, but load still gives the right edge at half height.
        BubblePositionStore.Saved fresh = store.load();
        assertFalse(fresh.present);
        assertEquals(BubblePlacement.Edge.RIGHT, fresh.edge);
        assertEquals(0.5f, fresh.verticalRatio, 0f);

        // One save costs exactly one flush.
        store.save(BubblePlacement.Edge.LEFT, 0.25f);
        assertEquals(1, disk.flushes);
        BubblePositionStore.Saved saved = store.load();
        assertTrue(saved.present);
        assertEquals(BubblePlacement.Edge.LEFT, saved.edge);
        assertEquals(0.25f, saved.verticalRatio, 0f);
        // Written through to storage, so a later start reads the same place.
        BubblePositionStore reopened = new BubblePositionStore(new InstanceManagerStage.CachingPrefs(disk), "x3");
        assertEquals(BubblePlacement.Edge.LEFT, reopened.load().edge);
        // Edition x6 shares the storage with x3 but not the value.
        assertFalse(new BubblePositionStore(prefs, "x6").load().present);
    }

    @Test
    public void pinIsFlushedOnEveryToggleAndSharedThroughTheCache() {
        PinStore pins = new PinStore(prefs, "x3");
        assertFalse(pins.pinned());
        pins.setPinned(true);
        assertEquals(1, disk.flushes);
        assertTrue(new PinStore(prefs, "x3").pinned());
        assertTrue(new PinStore(new InstanceManagerStage.CachingPrefs(disk), "x3").pinned());
        pins.setPinned(false);
        // Each toggle flushes, so the count goes 1 then 2.
        assertEquals(2, disk.flushes);
        assertFalse(new PinStore(prefs, "x3").pinned());
    }

    @Test
    public void cacheReadsStorageForKeysItNeverWrote() {
        // The key is the edition plus ".session-rail-pinned"; writing storage directly bypasses
        // the cache.
        disk.putBoolean("x3.session-rail-pinned", true);
        assertTrue(new PinStore(prefs, "x3").pinned());
        // A value the cache only read is not held, so a later storage change still shows through
        // the same prefs.
        disk.putBoolean("x3.session-rail-pinned", false);
        assertFalse(new PinStore(prefs, "x3").pinned());
    }
}

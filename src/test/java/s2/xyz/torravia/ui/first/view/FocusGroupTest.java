/*
 * Checks FocusGroup against items that record their last focus state. set loads the items, and
 * move, focus and follow change which one is current. The ring, once turned on, stays on until
 * clear. update keeps the highlight on the same item at its new index, or drops it when the item
 * is gone.
 */
package s2.xyz.torravia.ui.first.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;

import org.junit.Test;

public class FocusGroupTest {

    /** Records the focus state the group last gave it. */
    private static final class Item implements FocusItem {
        boolean focused, ring;
        @Override public void setFocused(boolean focused, boolean ring) { this.focused = focused; this.ring = ring; }
        @Override public void activate() { }
        /**
         * These calls work without an actor, so null is returned.
         */
        @Override public Actor actor() { return null; }
    }

    private final Item a = new Item(), b = new Item(), c = new Item();
    private final FocusGroup group = new FocusGroup();

    @Test
    public void moveWrapsBothWaysAndTurnsTheRingOn() {
        group.set(Arrays.asList(a, b, c));
        // With nothing focused, move(true) lands on the last item, so true steps backward, and
        // moving turns the ring on.
        group.move(true);
        assertSame(c, group.current());
        assertTrue(c.focused && c.ring);
        // Forward from the last item wraps to the first and unfocuses the old one.
        group.move(false);
        assertSame(a, group.current());
        assertFalse(c.focused);
        // Backward from the first item wraps to the last.
        group.move(true);
        assertSame(c, group.current());
    }

    @Test
    public void ringStaysOnUntilClearAndFollowKeepsIt() {
        group.set(Arrays.asList(a, b, c));
        // The second argument asks for the ring; false gives focus without it.
        group.focus(0, false);
        assertTrue(a.focused);
        assertFalse(a.ring);
        group.focus(1, true);
        // Once focus(1, true) has turned the ring on, a later focus(…, false) keeps it on.
        group.focus(2, false);
        assertTrue(c.ring);
        // follow moves focus to the given item and keeps the ring.
        group.follow(a);
        assertTrue(a.focused && a.ring);
        // Index 7 is out of range and is ignored, so a stays current.
        group.focus(7, true);
        assertSame(a, group.current());

        // clear unfocuses the item, empties the group and turns the ring off, so the next focus(…,
        // false) has no ring.
        group.clear();
        assertFalse(a.focused);
        assertNull(group.current());
        group.set(Arrays.asList(a, b));
        group.focus(1, false);
        assertFalse(b.ring);
    }

    @Test
    public void updateKeepsTheHighlightOnTheSameControlOrDropsIt() {
        group.set(Arrays.asList(a, b, c));
        group.focus(1, true);
        // b moves from index 1 in the old list to index 1 in the new one and stays focused.
        group.update(Arrays.asList(c, b));
        assertEquals(1, group.index());
        assertSame(b, group.current());
        // b is gone, so the index becomes -1 and nothing is current.
        group.update(Arrays.asList(a, c));
        assertEquals(-1, group.index());
        assertNull(group.current());
    }
}

/*
 * Checks how ManagerHotkeys maps libGDX key codes. With the modifier held, a top-row or numpad
 * digit from 1 to the slot count picks that slot, and the other tested cases yield 0. F4 toggles
 * the board and F5 does not.
 */
package xyz.torravia.multi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.Test;

public class ManagerHotkeysTest {

    @Test
    public void modifierWithANumberPicksASlotWithinTheCount() {
        assertEquals(2, ManagerHotkeys.slotFor(Input.Keys.NUM_2, true, 3));
        assertEquals(3, ManagerHotkeys.slotFor(Input.Keys.NUMPAD_3, true, 3));
        // Without the modifier, a digit above the count, a letter or zero, the result is 0,
        // meaning no slot.
        assertEquals(0, ManagerHotkeys.slotFor(Input.Keys.NUM_2, false, 3));
        assertEquals(0, ManagerHotkeys.slotFor(Input.Keys.NUM_5, true, 3));
        assertEquals(0, ManagerHotkeys.slotFor(Input.Keys.A, true, 3));
        assertEquals(0, ManagerHotkeys.slotFor(Input.Keys.NUM_0, true, 3));
    }

    @Test
    public void f4TogglesTheBoard() {
        assertTrue(ManagerHotkeys.isBoardToggle(Input.Keys.F4));
        assertFalse(ManagerHotkeys.isBoardToggle(Input.Keys.F5));
    }
}

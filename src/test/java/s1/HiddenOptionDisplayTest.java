/*
 * Checks activeLineCount on six combinations of flags and values; a false first flag, or the other
 * two flags both false, gives no lines.
 */
package s1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HiddenOptionDisplayTest {

    @Test
    public void countsEnabledOptionsUnderTheirHeader() {
        assertEquals(0, HiddenOptionDisplay.activeLineCount(false, 2, true, 2, true, 2));
        assertEquals(2, HiddenOptionDisplay.activeLineCount(true, 2, true, 2, true, 2));
        assertEquals(1, HiddenOptionDisplay.activeLineCount(true, 2, true, 2, true, 3));
        assertEquals(1, HiddenOptionDisplay.activeLineCount(true, 3, true, 2, true, 3));
        assertEquals(0, HiddenOptionDisplay.activeLineCount(true, 2, false, 2, false, 2));
        assertEquals(0, HiddenOptionDisplay.activeLineCount(true, 1, true, 2, true, 3));
    }
}

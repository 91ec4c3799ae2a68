/*
 * Drives the help screen with the static GameCanvas key arrays. show makes HelpCanvas current,
 * each updateKey with key 8 or 2 held scrolls down or up within bounds, and the right softkey
 * (index 13) goes back to the screen that was current before show.
 */
package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

public class HelpCanvasTest {

    @After
    public void releaseKeys() {
        // The key arrays are static, so a key left set would leak into the next test.
        GameCanvas.releaseKeys();
    }

    @Test
    public void showScrollsWithinTheTextAndCloseReturnsToThePreviousScreen() throws Exception {
        mScreen before = new mScreen();
        before.switchToMe();
        GameCanvas.screenHeight = 320;
        HelpCanvas help = HelpCanvas.getInstance();

        help.show();
        assertSame(help, GameCanvas.currentScreen);

        // The last of 41 lines (top 25 + 40 * 14) scrolls up to 280, the lowest top drawn.
        GameCanvas.keyHold[8] = true;
        // Thirty steps are more than enough, so scrolling stops at its limit.
        for (int i = 0; i < 30; i++) {
            help.updateKey();
        }
        assertEquals(305, scrollY(help));
        GameCanvas.keyHold[8] = false;
        GameCanvas.keyHold[2] = true;
        // One step up moves 15 pixels, from 305 to 290.
        help.updateKey();
        assertEquals(290, scrollY(help));
        // Thirty more steps pass the top, and scrollY stops at 0 rather than going negative.
        for (int i = 0; i < 30; i++) {
            help.updateKey();
        }
        assertEquals(0, scrollY(help));
        GameCanvas.keyHold[2] = false;

        // The right softkey is Close.
        GameCanvas.keyPressed[13] = true;
        help.updateKey();
        assertSame(before, GameCanvas.currentScreen);
    }

    /**
     * scrollY is private, so reflection reads it.
     */
    private static int scrollY(HelpCanvas help) throws Exception {
        Field f = HelpCanvas.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        return f.getInt(help);
    }
}

/*
 * Tests the help screen's scroll limits and how Close leaves it, driving GameCanvas with simulated
 * key presses on a 480×320 canvas.
 */
package s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class HelpCanvasTest {

    /**
     * Made current before each test, so Close has a screen to return to.
     */
    private final mScreen before = new mScreen();

    @Before
    public void setUp() {
        GameCanvas.setSize(480, 320);
        GameCanvas.clearKeys();
        before.switchToMe();
    }

    /**
     * Reads the private scroll offset by reflection from the single HelpCanvas instance.
     */
    private static int scrollY() throws Exception {
        Field f = HelpCanvas.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        return f.getInt(HelpCanvas.getInstance());
    }

    /**
     * Holds a key for exactly one update frame.
     */
    private static void press(int key) {
        GameCanvas.keyPressed[key] = true;
        GameCanvas.update();
    }

    @Test
    public void scrollingIsClampedToTheText() throws Exception {
        HelpCanvas help = HelpCanvas.getInstance();
        help.show();
        assertSame(help, GameCanvas.currentScreen);

        // Key 2 at the top leaves the offset at 0. The checks below show key 8 scrolling down and
        // key 2 moving back up 15 px, from 305 to 290.
        press(2);
        assertEquals(0, scrollY());
        for (int i = 0; i < 30; i++) {
            press(8);
        }
        // The last of 41 lines (top 25 + 40*14) scrolls up to 280, the lowest top drawn.
        assertEquals(305, scrollY());
        press(2);
        assertEquals(290, scrollY());

        // Showing again starts at the top.
        help.show();
        assertEquals(0, scrollY());
    }

    @Test
    public void closeReturnsToTheScreenBefore() {
        HelpCanvas.getInstance().show();
        // The right soft key is Close.
        press(13);
        assertSame(before, GameCanvas.currentScreen);

        // With no current screen to return to, action 1000 lands on GameScr's instance.
        GameCanvas.currentScreen = null;
        HelpCanvas.getInstance().show();
        HelpCanvas.getInstance().perform(1000, null);
        assertSame(GameScr.gI(), GameCanvas.currentScreen);
    }
}

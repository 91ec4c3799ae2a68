/*
 * Scrolls the help screen to its end through GameCanvas.update and checks where scrolling stops.
 */
package s3;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpCanvasTest {

    @Test
    public void scrollingEndsWithTheLastLineInView() throws Exception {
        // A 320-pixel-tall screen fixes how far the text can scroll.
        GameCanvas.setSize(480, 320);
        new mScreen().switchToMe();
        HelpCanvas help = HelpCanvas.getInstance();
        help.show();
        for (int i = 0; i < 30; i++) {
            // The key is set before each update, so every one of the 30 frames sees it down.
            GameCanvas.keyDown[8] = true;
            GameCanvas.update();
        }
        // The last of 41 lines (top 25 + 40*14) scrolls up to 280, the lowest top drawn.
        Field f = HelpCanvas.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        assertEquals(305, f.getInt(help));
    }
}

package xyz.torravia.multi.ui.host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeroPointerMapTest {

    @Test
    public void canvasPixelsLandInTheLetterboxedWindow() {
        // 400x300 in 1000x600: scale 2, centred with 100 on each side and no top or bottom bar.
        assertEquals(101, HeroPointerMap.gameWindowX(0, 400, 300, 1000, 600));
        assertEquals(899, HeroPointerMap.gameWindowX(399, 400, 300, 1000, 600));
        assertEquals(1, HeroPointerMap.gameWindowY(0, 400, 300, 1000, 600));
        // 400x300 in 800x1000: scale 2, a 200 bar above and below.
        assertEquals(201, HeroPointerMap.gameWindowY(0, 400, 300, 800, 1000));
    }

    @Test
    public void rawPointerIsClampedToTheCanvas() {
        // (150 - 100) / 200 * 400 = 100; 50 falls before the start and clamps to 0, and 300 gives
        // 400, one past the last pixel, so it clamps to 399.
        assertEquals(100, HeroPointerMap.canvasPixel(150f, 100f, 200f, 400));
        assertEquals(0, HeroPointerMap.canvasPixel(50f, 100f, 200f, 400));
        assertEquals(399, HeroPointerMap.canvasPixel(300f, 100f, 200f, 400));
    }
}

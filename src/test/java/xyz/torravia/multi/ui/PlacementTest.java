package xyz.torravia.multi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlacementTest {

    @Test
    public void bubbleSnapsToTheNearerEdgeWithinTheMargins() {
        // x 500 is nearer the right: x = 640 - 36 - 9 = 595. y 400 is clamped to 360 - 36 - 6 =
        // 318.
        BubblePlacement.Position right = BubblePlacement.snap(500f, 400f, 36f, 36f, 640f, 360f, 9f, 9f, 6f, 10f, 108f);
        assertEquals(BubblePlacement.Edge.RIGHT, right.edge);
        assertEquals(595f, right.x, 0f);
        assertEquals(318f, right.y, 0f);
        // A tie goes left, where the joystick corner pushes the bubble up to 10 + 108.
        BubblePlacement.Position left = BubblePlacement.snap(302f, 0f, 36f, 36f, 640f, 360f, 9f, 9f, 6f, 10f, 108f);
        // The bubble's centre 302 + 18 = 320 is exactly half of 640.
        assertEquals(BubblePlacement.Edge.LEFT, left.edge);
        assertEquals(9f, left.x, 0f);
        assertEquals(118f, left.y, 0f);
    }

    @Test
    public void verticalRatioRoundTripsAndSurvivesAnEmptySpan() {
        // The span is 720 - 60 - 40 - 20 = 600 upward from 20, so (320 - 20) / 600 = 0.5; ratio 3
        // clamps to 20 + 600 = 620.
        float ratio = BubblePlacement.verticalRatio(320f, 60f, 720f, 40f, 20f);
        assertEquals(0.5f, ratio, 1e-6f);
        assertEquals(320f, BubblePlacement.fromVerticalRatio(ratio, 60f, 720f, 40f, 20f), 1e-4f);
        assertEquals(620f, BubblePlacement.fromVerticalRatio(3f, 60f, 720f, 40f, 20f), 1e-4f);
        // The span 100 - 60 - 40 - 20 is negative, so the ratio is 0 and any ratio maps back to
        // 20.
        assertEquals(0f, BubblePlacement.verticalRatio(5f, 60f, 100f, 40f, 20f), 0f);
        assertEquals(20f, BubblePlacement.fromVerticalRatio(0.5f, 60f, 100f, 40f, 20f), 0f);
    }

    /**
     * Left: x = 9 + 36 = 45 and y = 200 + 18 - 90 = 128; right: x = 595 - 204 = 391; low: -52 is
     * raised to 10 + 108 = 118.
     */
    @Test
    public void railSitsBesideTheBubbleAndClearsTheCorner() {
        // Bubble on the left at (9, 200): the rail starts at its right edge, centred on it.
        assertArrayEquals(new float[] {45f, 128f}, RailPlacement.place(9f, 200f, 36f, false, 204f, 180f, 640f, 360f, 9f, 9f, 6f, 10f), 0f);
        // Bubble on the right: the rail ends at the bubble's left edge.
        assertArrayEquals(new float[] {391f, 128f}, RailPlacement.place(595f, 200f, 36f, true, 204f, 180f, 640f, 360f, 9f, 9f, 6f, 10f), 0f);
        // Low on the left, the rail is pushed above the 108 corner; near the top it is clamped.
        assertArrayEquals(new float[] {45f, 118f}, RailPlacement.place(9f, 20f, 36f, false, 204f, 180f, 640f, 360f, 9f, 9f, 6f, 10f), 0f);
        // 320 + 18 - 90 = 248 is clamped to 360 - 180 - 6 = 174.
        assertArrayEquals(new float[] {391f, 174f}, RailPlacement.place(595f, 320f, 36f, true, 204f, 180f, 640f, 360f, 9f, 9f, 6f, 10f), 0f);
    }
}

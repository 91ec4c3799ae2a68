/*
 * Checks Dims' page heights. At gap 1 the login page, at 637, is the tallest, so it sets the fit.
 * forHeight lowers the gap until that tallest page fits the given height, scales the logos with
 * the gap, and stops at a gap of 0.4.
 */
package s1.xyz.torravia.ui.first.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DimsTest {

    @Test
    public void roomyPagesAddUpAsLaidOut() {
        Dims d = Dims.roomy();
        assertEquals(242f, d.cardHeight(), 0f);
        assertEquals(591f, d.homeNewHeight(), 0f);
        assertEquals(530f, d.homeBackHeight(), 0f);
        assertEquals(567f, d.linkHeight(), 0f);
        // The login page is the tallest, so it decides the fit.
        assertEquals(637f, d.loginHeight(), 0f);
        // worstPage is the largest of the page heights above.
        assertEquals(637f, d.worstPage(), 0f);
        assertEquals(245f, d.linkedHeight(), 0f);
    }

    @Test
    public void forHeightShrinksGapsUntilTheTallestPageFits() {
        // A height of exactly 637 needs no shrinking.
        assertEquals(1f, Dims.forHeight(637f).gap, 0f);

        Dims tighter = Dims.forHeight(636f);
        assertTrue(tighter.gap < 1f);
        assertTrue(tighter.worstPage() <= 636f);
        // Logos follow the gap but never go under 0.6 of their size.
        assertEquals(120f * tighter.gap, tighter.logoNew, 0.01f);

        Dims smallest = Dims.forHeight(10f);
        // 0.4 is the lowest gap; at it logoNew is 72, which is 0.6 × 120.
        assertEquals(0.4f, smallest.gap, 0f);
        assertEquals(72f, smallest.logoNew, 0f);
        assertEquals(62f, smallest.logoBack, 0f);
        // Below the floor the pages still overflow; forHeight does not promise a fit.
        assertTrue(smallest.worstPage() > 10f);
    }

    @Test
    public void gRoundsToWholePixels() {
        // g scales by the gap: 37.5 × 0.4 = 15.
        assertEquals(15f, Dims.forHeight(10f).g(37.5f), 0f);
        assertEquals(22f, Dims.roomy().g(22f), 0f);
    }
}

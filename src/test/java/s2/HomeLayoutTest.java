/*
 * Runs HomeLayout.compute with fixed text metrics and a 360-pixel width. At a height of 640 every
 * row fits inside the panel and the server row sits below it. At 150 the layout drops the note and
 * the brand and sets overflow.
 */
package s2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeLayoutTest {

    /** 7 px a character, 14 px a line. */
    private static final OnboardingMetrics METRICS = new OnboardingMetrics() {
        // At 7 pixels a character, "Dang nhap" measures 63 pixels.
        @Override public int width(int font, String text) { return text.length() * 7; }
        @Override public int height(int font) { return 14; }
    };

    /**
     * Sets every text that compute lays out except a link, which this layout leaves off.
     */
    private static HomeLayout firstRun() {
        HomeLayout l = new HomeLayout();
        l.heading = "Chao mung den voi Ninja School";
        l.primaryLabel = "Dang nhap";
        l.primarySub = "Dung tai khoan da co";
        l.secondaryLabel = "Tao tai khoan moi";
        l.note = "Tai khoan duoc giu tren thiet bi nay";
        l.serverLabel = "May chu 1";
        return l;
    }

    @Test
    public void roomyScreenFitsEveryRowInsideThePanel() {
        HomeLayout l = firstRun();
        l.compute(METRICS, 360, 640, true);

        assertFalse(l.overflow);
        assertTrue(l.noteOn);
        // The secondary action must end inside the panel, and the server row must start at or
        // below its bottom edge.
        int panelBottom = l.panelY + l.panelH;
        assertTrue(l.ay[HomeLayout.ACT_SECONDARY] + l.ah[HomeLayout.ACT_SECONDARY] <= panelBottom);
        assertTrue(panelBottom <= l.ay[HomeLayout.ACT_SERVER]);
        assertFalse(l.aOn[HomeLayout.ACT_LINK]);
    }

    @Test
    public void tooShortScreenDropsTheNoteAndReportsOverflow() {
        HomeLayout l = firstRun();
        // 150 pixels cannot hold the rows, so optional parts are dropped and overflow is still
        // reported.
        l.compute(METRICS, 360, 150, true);

        assertTrue(l.overflow);
        assertFalse(l.noteOn);
        assertFalse(l.brandOn);
    }
}

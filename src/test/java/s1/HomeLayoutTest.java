/*
 * Runs HomeLayout.compute with fake metrics of 7 px per character and 14 px per line. It checks
 * row order on roomy portrait and landscape screens, the returning-user card and link action, and
 * overflow on a 150 px-tall screen. It also checks that the s3 copy of the layout gives the same
 * geometry for the same inputs.
 */
package s1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeLayoutTest {

    /** 7 px a character, 14 px a line. */
    private static final OnboardingMetrics METRICS = new OnboardingMetrics() {
        @Override public int width(int font, String text) { return text.length() * 7; }
        @Override public int height(int font) { return 14; }
    };

    /**
     * Same labels for every test; only the returning flag differs between the first-run and
     * returning variants.
     */
    private static HomeLayout firstRun(boolean returning) {
        HomeLayout l = new HomeLayout();
        l.returning = returning;
        l.heading = "Chao mung den voi Ninja School";
        l.primaryLabel = "Dang nhap";
        l.primarySub = "Dung tai khoan da co";
        l.secondaryLabel = "Tao tai khoan moi";
        l.note = "Tai khoan duoc giu tren thiet bi nay";
        l.serverLabel = "May chu 1";
        return l;
    }

    @Test
    public void roomyScreensFitEveryRowInsideThePanel() {
        for (int[] size : new int[][] {{360, 640}, {640, 360}}) {
            HomeLayout l = firstRun(false);
            l.compute(METRICS, size[0], size[1], true);

            assertFalse(l.overflow);
            assertTrue(l.noteOn);
            int panelBottom = l.panelY + l.panelH;
            // Top to bottom: the secondary action ends above the divider and the note starts below
            // it. The note's lines (14 px each) end inside the panel, and the server row begins at
            // or under the panel's bottom edge.
            assertTrue(l.ay[HomeLayout.ACT_SECONDARY] + l.ah[HomeLayout.ACT_SECONDARY] < l.dividerY);
            assertTrue(l.dividerY < l.noteY);
            assertTrue(l.noteY + l.noteLines.length * 14 <= panelBottom);
            assertTrue(panelBottom <= l.ay[HomeLayout.ACT_SERVER]);
            // First-run users get no link action.
            assertFalse(l.aOn[HomeLayout.ACT_LINK]);
        }
    }

    @Test
    public void returningUserGetsTheCardAndTheLinkAction() {
        HomeLayout l = firstRun(true);
        l.compute(METRICS, 360, 640, true);

        assertFalse(l.overflow);
        assertTrue(l.aOn[HomeLayout.ACT_LINK]);
        assertFalse(l.noteOn);
        // The returning layout shows no heading lines and puts the card above the primary action.
        assertEquals(0, l.headLines.length);
        assertTrue(l.cardY + l.cardH < l.ay[HomeLayout.ACT_PRIMARY]);
    }

    @Test
    public void tooShortScreenDropsTheNoteAndReportsOverflow() {
        HomeLayout l = firstRun(false);
        // 150 px is too short for every row, so optional parts are dropped.
        l.compute(METRICS, 360, 150, true);

        assertTrue(l.overflow);
        assertFalse(l.noteOn);
        assertFalse(l.brandOn);
        // The tightest attempt lowers the soft-key rows to 30 px.
        assertEquals(30, l.ah[HomeLayout.ACT_SERVER]);
    }

    @Test
    public void universeThreeLaysOutTheSame() {
        for (int[] size : new int[][] {{360, 640}, {640, 360}, {360, 150}, {240, 320}}) {
            for (boolean returning : new boolean[] {false, true}) {
                HomeLayout a = firstRun(returning);
                // The last argument is true only for heights above 200, so the 150 px case runs
                // with it false in both versions.
                a.compute(METRICS, size[0], size[1], size[1] > 200);
                s3.HomeLayout b = new s3.HomeLayout();
                b.returning = returning;
                b.heading = a.heading;
                b.primaryLabel = a.primaryLabel;
                b.primarySub = a.primarySub;
                b.secondaryLabel = a.secondaryLabel;
                b.note = a.note;
                b.serverLabel = a.serverLabel;
                // The s3 layout takes its own metrics type, given the same 7 px and 14 px figures
                // so every field can be compared.
                b.compute(new s3.OnboardingMetrics() {
                    @Override public int width(int font, String text) { return text.length() * 7; }
                    @Override public int height(int font) { return 14; }
                }, size[0], size[1], size[1] > 200);
                assertArrayEquals(a.ax, b.ax);
                assertArrayEquals(a.ay, b.ay);
                assertArrayEquals(a.aw, b.aw);
                assertArrayEquals(a.ah, b.ah);
                assertEquals(a.panelY, b.panelY);
                assertEquals(a.panelH, b.panelH);
                assertEquals(a.logoX, b.logoX);
                assertEquals(a.verY, b.verY);
                assertEquals(a.noteY, b.noteY);
                assertEquals(a.overflow, b.overflow);
                assertArrayEquals(a.primaryLabelLines, b.primaryLabelLines);
            }
        }
    }
}

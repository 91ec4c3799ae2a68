/*
 * Pins the priority order of HostAutoActivity.of: the first flag gives PAUSED, then the second
 * RETURNING. Next the mode number decides: 1 ATTENDANCE, 2 CAVE, 3 and 5 TA_THU, 4 DAILY_QUEST.
 * After that come the later flags and the last number.
 */
package s1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HostAutoActivityTest {

    @Test
    public void higherPrioritiesWin() {
        assertEquals(HostAutoActivity.PAUSED, HostAutoActivity.of(true, true, 1, true, true, 0));
        assertEquals(HostAutoActivity.RETURNING, HostAutoActivity.of(false, true, 1, true, true, 0));
        assertEquals(HostAutoActivity.ATTENDANCE, HostAutoActivity.of(false, false, 1, true, true, 0));
        assertEquals(HostAutoActivity.CAVE, HostAutoActivity.of(false, false, 2, true, true, 0));
        assertEquals(HostAutoActivity.TA_THU, HostAutoActivity.of(false, false, 3, true, true, 0));
        assertEquals(HostAutoActivity.DAILY_QUEST, HostAutoActivity.of(false, false, 4, true, true, 0));
        assertEquals(HostAutoActivity.TA_THU, HostAutoActivity.of(false, false, 5, true, true, 0));
        // Unknown modes fall through to the later checks.
        assertEquals(HostAutoActivity.MAIN_QUEST, HostAutoActivity.of(false, false, 9, true, true, 0));
        // With mode 0 and the fourth flag off, the fifth flag on lets the last number choose: 6
        // gives MAIN_QUEST, 7 UPKEEP.
        assertEquals(HostAutoActivity.MAIN_QUEST, HostAutoActivity.of(false, false, 0, false, true, 6));
        assertEquals(HostAutoActivity.UPKEEP, HostAutoActivity.of(false, false, 0, false, true, 7));
        // With both flags off, 0 and 8 give HUNTING while 1 gives IDLE.
        assertEquals(HostAutoActivity.HUNTING, HostAutoActivity.of(false, false, 0, false, false, 0));
        assertEquals(HostAutoActivity.HUNTING, HostAutoActivity.of(false, false, 0, false, false, 8));
        assertEquals(HostAutoActivity.IDLE, HostAutoActivity.of(false, false, 0, false, false, 1));
    }
}

/*
 * Drives ManagerFlow through taps, back presses, board toggles, close confirmation, picks and
 * pinning. It uses recording Actions, a SessionAlerts instance and MemoryPrefs behind a PinStore.
 * The view moves among NONE, RAIL, BOARD and CONFIRM. Action calls are captured as strings in
 * sent, and the pin flag is written to prefs under the x3 prefix. JUnit creates a new instance per
 * test method, so each test starts with a fresh flow and fresh fakes.
 */
package xyz.torravia.multi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ManagerFlowTest {
    /**
     * Each Actions call is recorded as "verb slot", so tests can check which calls were made and
     * in what order.
     */
    private final List<String> sent = new ArrayList<>();
    private final SessionAlerts alerts = new SessionAlerts();
    private final MemoryPrefs prefs = new MemoryPrefs();
    private final ManagerFlow flow = new ManagerFlow(new PinStore(prefs, "x3"),
            new ManagerFlow.Actions() {
                @Override public void open(int slot) { sent.add("open " + slot); }
                @Override public void switchTo(int slot) { sent.add("switch " + slot); }
                @Override public void close(int slot) { sent.add("close " + slot); }
            }, alerts, true);

    @Test
    public void bubbleTapTogglesRailAndOutsideTapCollapsesIt() {
        flow.bubbleTap();
        assertEquals(ManagerFlow.View.RAIL, flow.view());
        // In RAIL view the rail and bubble both show, and a tap outside collapses the rail.
        assertTrue(flow.railVisible() && flow.bubbleVisible() && flow.dismissOnOutsideTap());
        flow.bubbleTap();
        assertEquals(ManagerFlow.View.NONE, flow.view());
        assertFalse(flow.railVisible());
        flow.bubbleTap();
        flow.outsideTap();
        assertEquals(ManagerFlow.View.NONE, flow.view());
    }

    @Test
    public void boardHidesBubbleAndRailAndBackUnwinds() {
        flow.bubbleTap();
        flow.openBoard();
        assertTrue(flow.modal());
        assertFalse(flow.bubbleVisible() || flow.railVisible());
        // back from BOARD returns true and goes straight to NONE, not to the rail that was open
        // before. With nothing open, back returns false.
        assertTrue(flow.back());
        assertEquals(ManagerFlow.View.NONE, flow.view());
        assertFalse(flow.back());
        flow.toggleBoard();
        assertEquals(ManagerFlow.View.BOARD, flow.view());
        flow.outsideTap();
        assertEquals(ManagerFlow.View.NONE, flow.view());
    }

    @Test
    public void closeIsAskedFirstAndSentOnceOnConfirm() {
        flow.openBoard();
        flow.askClose(2);
        assertEquals(2, flow.confirmSlot());
        // The confirm view ignores outside taps. Only back or cancelClose leaves it, and back also
        // resets confirmSlot to 0.
        flow.outsideTap();
        assertEquals(ManagerFlow.View.CONFIRM, flow.view());
        assertTrue(flow.back());
        assertEquals(0, flow.confirmSlot());
        flow.askClose(2);
        flow.cancelClose();
        assertEquals(ManagerFlow.View.BOARD, flow.view());
        assertTrue(sent.isEmpty());
        flow.askClose(2);
        // The second confirmClose sends nothing more, so close reaches Actions exactly once and
        // the view returns to BOARD.
        flow.confirmClose();
        flow.confirmClose();
        assertEquals(List.of("close 2"), sent);
        assertEquals(ManagerFlow.View.BOARD, flow.view());
        flow.askClose(3);
        // Toggling the board while a close is pending closes everything and drops the pending
        // confirm.
        flow.toggleBoard();
        assertEquals(ManagerFlow.View.NONE, flow.view());
    }

    @Test
    public void pickSendsThePrimaryActionAndCollapses() {
        flow.openBoard();
        // Picking a closed slot opens it, while picking a non-active in-game or offline card
        // switches to it. Each such pick collapses the view.
        flow.pick(Cards.closed(3), 1000L);
        assertEquals(ManagerFlow.View.NONE, flow.view());
        flow.openBoard();
        flow.pick(Cards.inGame(2, false, 80), 1000L);
        flow.openBoard();
        flow.pick(Cards.offline(1), 1000L);
        assertEquals(List.of("open 3", "switch 2", "switch 1"), sent);
        // Each pick leaves one info notice, the latest.
        assertEquals(1, alerts.visible().size());
        assertEquals("Đang xem Phiên 1 · Hero1", alerts.visible().get(0).title);

        flow.openBoard();
        // Picking the already active card sends nothing and leaves the board open.
        flow.pick(Cards.inGame(2, true, 80), 1000L);
        assertEquals(ManagerFlow.View.BOARD, flow.view());
        assertEquals(3, sent.size());
    }

    @Test
    public void pinnedRailStaysUntilTheBubbleUnpinsIt() {
        flow.bubbleTap();
        // Pinning from RAIL sets the view to NONE yet keeps the rail visible. It writes the flag
        // and flushes once.
        flow.togglePin();
        assertEquals(ManagerFlow.View.NONE, flow.view());
        assertTrue(flow.pinned() && flow.railVisible());
        assertEquals(Boolean.TRUE, prefs.values.get("x3.session-rail-pinned"));
        assertEquals(1, prefs.flushes);
        flow.outsideTap();
        assertFalse(flow.dismissOnOutsideTap());
        assertTrue(flow.railVisible());
        // Opening the board still hides a pinned rail.
        flow.openBoard();
        assertFalse(flow.railVisible());
        flow.back();
        // While pinned, a bubble tap unpins and hides the rail instead of opening it.
        flow.bubbleTap();
        assertFalse(flow.pinned() || flow.railVisible());
        assertEquals(ManagerFlow.View.NONE, flow.view());
    }

    @Test
    public void railButtonsOpenTheBoardOrCloseTheRail() {
        int[] changes = {0};
        Runnable changed = () -> changes[0]++;
        flow.bubbleTap();
        // ACTION_SWITCH opens the board. Action 1 closes the rail and, when pinned, also unpins.
        // changed runs once per action, hence three.
        new RailActionRunnable(flow, changed, RailActionRunnable.ACTION_SWITCH).run();
        assertEquals(ManagerFlow.View.BOARD, flow.view());
        flow.back();
        flow.bubbleTap();
        new RailActionRunnable(flow, changed, 1).run();
        assertFalse(flow.railVisible());
        flow.togglePin();
        new RailActionRunnable(flow, changed, 1).run();
        assertFalse(flow.pinned() || flow.railVisible());
        assertEquals(3, changes[0]);
    }
}

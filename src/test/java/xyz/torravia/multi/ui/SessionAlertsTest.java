/*
 * Drives SessionAlerts with successive card arrays, the active slot and a clock in milliseconds,
 * then reads visible(). The first update only records each slot's state, so an alert needs a later
 * update in which a hidden in-game slot has gone offline. The tests check that at most two alerts
 * show, that an info notice replaces the previous one and expires, and that version() moves only
 * when what shows changes.
 */
package xyz.torravia.multi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionAlertsTest {
    /**
     * JUnit builds a new test instance per method, so each test starts with empty alerts.
     */
    private final SessionAlerts alerts = new SessionAlerts();

    private static SessionCardModel[] cards(SessionCardModel... cards) {
        return cards;
    }

    @Test
    public void hiddenSlotDropRaisesOneAlertUntilResolved() {
        // Slot 1 active and slot 2 in game: the baseline, which raises nothing.
        alerts.update(cards(Cards.inGame(1, true, 80), Cards.inGame(2, false, 80)), 1, 0L);
        assertTrue(alerts.visible().isEmpty());
        alerts.update(cards(Cards.inGame(1, true, 80), Cards.offline(2)), 1, 10L);
        // The same drop seen twice still gives one alert.
        alerts.update(cards(Cards.inGame(1, true, 80), Cards.offline(2)), 1, 20L);
        assertEquals(1, alerts.visible().size());
        SessionAlerts.Alert alert = alerts.visible().get(0);
        assertEquals(SessionAlerts.Kind.DISCONNECTED, alert.kind);
        assertEquals(2, alert.slot);
        assertEquals("Phiên 2 · Hero2 mất kết nối", alert.title);
        assertTrue(alert.canSwitch);
        // Switching to the slot resolves it.
        alerts.update(cards(Cards.inGame(1, false, 80), Cards.offline(2)), 2, 30L);
        // Slot 2 became the active slot on this update, which clears its alert.
        assertTrue(alerts.visible().isEmpty());
    }

    @Test
    public void activeOrAlreadyDroppedSlotsRaiseNothing() {
        // Slot 2 drops while active and slot 1 was offline from the first update, so neither
        // counts.
        alerts.update(cards(Cards.offline(1), Cards.login(2, true)), 2, 0L);
        alerts.update(cards(Cards.offline(1), Cards.offline(2)), 2, 10L);
        assertTrue(alerts.visible().isEmpty());
    }

    @Test
    public void infoNoticeReplacesTheLastAndExpires() {
        SessionCardModel[] cards = cards(Cards.inGame(1, true, 80));
        alerts.update(cards, 1, 0L);
        alerts.info(1, "a", "", 1000L);
        alerts.info(1, "b", "", 1000L);
        assertEquals(1, alerts.visible().size());
        assertEquals("b", alerts.visible().get(0).title);
        // Given at 1000 ms, the notice still shows at 1000 + INFO_TTL_MS - 1 and is gone at
        // exactly 1000 + INFO_TTL_MS.
        alerts.update(cards, 1, 1000L + SessionAlerts.INFO_TTL_MS - 1);
        assertEquals(1, alerts.visible().size());
        alerts.update(cards, 1, 1000L + SessionAlerts.INFO_TTL_MS);
        assertTrue(alerts.visible().isEmpty());
    }

    @Test
    public void twoShowAtMostAndVersionMovesOnlyOnChange() {
        alerts.update(cards(Cards.inGame(1, true, 80), Cards.inGame(2, false, 80), Cards.login(3, false), Cards.inGame(4, false, 80)), 1, 0L);
        int before = alerts.version();
        SessionCardModel[] dropped = cards(Cards.inGame(1, true, 80), Cards.offline(2), Cards.offline(3), Cards.offline(4));
        // Slots 2, 3 and 4 all drop while hidden, but only two alerts show.
        alerts.update(dropped, 1, 10L);
        assertEquals(2, alerts.visible().size());
        int shown = alerts.version();
        assertTrue(shown != before);
        alerts.update(dropped, 1, 20L);
        alerts.info(1, "hidden behind two alerts", "", 20L);
        // A repeat update and a notice that cannot show both leave version() unchanged.
        assertEquals(shown, alerts.version());
        // Dismissing the slot-2 alert lets slot 3's, held back so far, show beside slot 4's.
        alerts.dismiss(alerts.visible().get(0));
        assertEquals(3, alerts.visible().get(0).slot);
        assertEquals(4, alerts.visible().get(1).slot);
        assertTrue(alerts.version() != shown);
    }
}

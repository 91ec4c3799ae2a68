/*
 * Checks how SessionCardModel turns an instance row into a card, with its primary action, title,
 * subtitles and HP fields, how SessionCardCache reuses cards across refreshes, and how
 * SessionSummary counts slots for its headline. Cards builds the in-game, offline, login and
 * closed cards, with HP out of 100.
 */
package xyz.torravia.multi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import xyz.torravia.multi.SessionStatus;

public class SessionCardModelTest {

    @Test
    public void inGameCardShowsVitalsAndLowHpBelowAQuarter() {
        SessionCardModel card = Cards.inGame(2, false, 24);
        assertEquals(SessionCardModel.Primary.SWITCH, card.primary);
        assertEquals("Hero2", card.title);
        assertTrue(card.hasBars && card.lowHp && card.canClose);
        // HP 24 of 100 is below a quarter, so the rail subtitle shows the low-HP text where
        // location and FPS would go; the card subtitle keeps those.
        assertEquals("Lv 12 · Máu thấp 24%", card.railSubtitle);
        assertEquals("Lv 12 · Làng Aru · 60 FPS", card.cardSubtitle);
        assertEquals("24/100", card.hpText);
        // The low-HP test is strict: exactly 25 of 100 is not low.
        assertFalse(Cards.inGame(2, false, 25).lowHp);
        // HP above its maximum is clamped: 150 of 100 gives a ratio of 1.
        assertEquals(1f, Cards.inGame(2, false, 150).hpRatio, 0f);
        // The active card's primary is VIEWING rather than SWITCH.
        assertEquals(SessionCardModel.Primary.VIEWING, Cards.inGame(2, true, 80).primary);
    }

    @Test
    public void otherStatesPickTheirPrimaryAndTitle() {
        // An empty status gives an OPEN card titled by its slot, with no bars and nothing to
        // close.
        SessionCardModel closed = SessionCardModel.of(InstanceRowModel.of(3, false, true, new SessionStatus(false, false, "", "", "", 0)));
        assertEquals(SessionCardModel.Primary.OPEN, closed.primary);
        assertEquals("Phiên 3 trống", closed.title);
        assertFalse(closed.active || closed.canClose || closed.hasBars);

        SessionCardModel offline = Cards.offline(1);
        assertEquals(SessionCardModel.Primary.REJOIN, offline.primary);
        assertEquals("Hero1", offline.title);
        assertFalse(offline.hasBars);

        SessionCardModel login = Cards.login(2, false);
        assertEquals(InstanceRowModel.State.LOGIN, login.state);
        assertEquals("Tài khoản acc2", login.title);
        assertEquals(SessionCardModel.Primary.SWITCH, login.primary);
    }

    @Test
    public void cacheReusesUnchangedCardsAndHandsOutANewArrayOnChange() {
        SessionCardCache cache = new SessionCardCache();
        InstanceRowModel[] rows = {
                InstanceRowModel.of(1, true, true, Cards.status(true, "A", 80)),
                InstanceRowModel.of(2, true, false, Cards.status(true, "B", 80))
        };
        SessionCardModel[] first = cache.refresh(rows);
        SessionCardModel[] same = cache.refresh(new InstanceRowModel[] {
                InstanceRowModel.of(1, true, true, Cards.status(true, "A", 80)),
                InstanceRowModel.of(2, true, false, Cards.status(true, "B", 80))
        });
        // Rows equal to the last refresh give back the very array handed out before.
        assertSame(first, same);

        // Only slot 2 changes, from in game to disconnected.
        rows[1] = InstanceRowModel.of(2, true, false, Cards.status(false, "B", 80));
        SessionCardModel[] changed = cache.refresh(rows);
        assertNotSame(first, changed);
        // The unchanged slot-1 card object is carried into the new array.
        assertSame(first[0], changed[0]);
        assertEquals(InstanceRowModel.State.DISCONNECTED, changed[1].state);
        // The array handed out before the change still holds what it showed.
        assertEquals(InstanceRowModel.State.INGAME, first[1].state);
        // Refreshing again with the same rows returns the changed array, not a third one.
        assertSame(changed, cache.refresh(rows));
    }

    @Test
    public void summaryCountsOpenInGameAndOfflineSlots() {
        SessionSummary summary = SessionSummary.of(new SessionCardModel[] {
                Cards.inGame(1, true, 80), Cards.offline(2), Cards.closed(3), Cards.login(4, false)
        });
        assertEquals(4, summary.total);
        // Open counts every slot not closed, the login slot included: 3 of 4.
        assertEquals(3, summary.open);
        assertEquals(1, summary.inGame);
        assertEquals(1, summary.offline);
        assertEquals("Đang mở 3/4 · Trong game 1 · Mất kết nối 1", summary.headline());
        // With no offline slot the headline drops its offline part.
        assertEquals("Đang mở 0/1 · Trong game 0", SessionSummary.of(new SessionCardModel[] {Cards.closed(1)}).headline());
    }
}

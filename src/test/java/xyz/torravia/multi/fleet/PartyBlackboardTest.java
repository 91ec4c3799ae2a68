/*
 * Checks that the party blackboard and the chat fallback each keep only the newest leader position
 * per party key, and how resolve chooses between them. With the flag true, resolve uses the
 * blackboard entry while it is at most 500 ms old. With the flag false, it uses a chat position
 * under the same age limit. A board built without a chat fallback resolves nothing in that case.
 */
package xyz.torravia.multi.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PartyBlackboardTest {

    /**
     * Positions differ only in their timestamp, so assertSame tells which published instance was
     * kept.
     */
    private static LeaderPosition at(long ms) {
        return new LeaderPosition(1, 2, 30, 40, ms);
    }

    @Test
    public void newestPositionWins() {
        PartyBlackboard board = new PartyBlackboard(null, 500);
        LeaderPosition first = at(1000);
        board.publish("p", first);
        // An older timestamp (999 < 1000) is ignored, but an equal timestamp replaces the stored
        // instance, so a tie goes to the latest publish.
        board.publish("p", at(999));
        assertSame(first, board.read("p"));
        LeaderPosition same = at(1000);
        board.publish("p", same);
        assertSame(same, board.read("p"));

        PartyChatFallback chat = new PartyChatFallback();
        LeaderPosition newer = at(2000);
        chat.heard("p", newer);
        chat.heard("p", at(1500));
        assertSame(newer, chat.latest("p"));
        assertNull(chat.latest("q"));
    }

    @Test
    public void outsideThePartyFreshChatPositionsAreUsedAndStaleOnesAreNot() {
        PartyChatFallback chat = new PartyChatFallback();
        PartyBlackboard board = new PartyBlackboard(chat, 500);
        board.publish("p", at(1000));
        // Age is now minus publishedAtMs: 1500 - 1000 = 500 is still fresh at the 500 ms limit,
        // while 1501 - 1000 = 501 is not.
        assertEquals(PartyBlackboard.Source.BLACKBOARD, board.resolve("p", true, 1500).source());
        assertSame(PartyBlackboard.Resolved.none(), board.resolve("p", true, 1501));
        // With the flag false, the fresh blackboard entry is not consulted, and no chat position
        // has been heard yet, so nothing resolves.
        assertSame(PartyBlackboard.Resolved.none(), board.resolve("p", false, 1200));

        chat.heard("p", at(1200));
        // The chat entry heard at 1200 is 500 ms old at 1700 and 501 ms old at 1701, the same
        // inclusive bound the blackboard gets.
        PartyBlackboard.Resolved viaChat = board.resolve("p", false, 1700);
        assertEquals(PartyBlackboard.Source.CHAT, viaChat.source());
        assertEquals(1200, viaChat.position().publishedAtMs());
        assertSame(PartyBlackboard.Resolved.none(), board.resolve("p", false, 1701));
        // A board built with a null chat fallback has nowhere to look outside the party.
        assertSame(PartyBlackboard.Resolved.none(), new PartyBlackboard(null, 500).resolve("p", false, 1200));
        board.clear("p");
        assertNull(board.read("p"));
    }
}

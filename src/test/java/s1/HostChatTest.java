/*
 * Checks HostChat's gate and dispatch. check takes a channel, a target, the text, a party flag and
 * a clan flag, and runs its rules in a fixed order: channel, empty text, the 40-character limit,
 * control characters, a missing private target, party membership, then clan membership. It returns
 * the message of the first rule that fails, or null. send returns the same message as check, and
 * only when it gets null does it append one Message to the session's sent list.
 */
package s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HostChatTest {

    @Test
    public void rulesRunInOrderAndTheFirstFailureIsReturned() {
        // The channel comes first, even before empty text.
        assertEquals("Kênh chat không hợp lệ", HostChat.check("SHOUT", null, "", false, false));
        // A null channel fails as well, even when every other argument would pass.
        assertEquals("Kênh chat không hợp lệ", HostChat.check(null, "a", "hi", true, true));
        // Null text counts as empty, the same as "".
        assertEquals("Tin nhắn trống", HostChat.check(HostChat.PRIVATE, null, null, false, false));
        assertEquals("Tin nhắn trống", HostChat.check(HostChat.WORLD, null, "", false, false));
        String forty = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        // Exactly 40 characters passes, so the limit includes 40.
        assertNull(HostChat.check(HostChat.WORLD, null, forty, false, false));
        // Text is checked before the target.
        assertEquals("Tin nhắn dài quá 40 ký tự", HostChat.check(HostChat.PRIVATE, null, forty + "a", false, false));
        assertEquals("Tin nhắn có ký tự điều khiển", HostChat.check(HostChat.PRIVATE, null, "a\nb", false, false));
        // DEL (U+007F) counts as a control character as well as the characters below a space.
        assertEquals("Tin nhắn có ký tự điều khiển", HostChat.check(HostChat.WORLD, null, "a\u007f", false, false));
        // Accented Vietnamese letters are ordinary text and pass.
        assertNull(HostChat.check(HostChat.WORLD, null, "Chào cả nhà", false, false));
        // An empty target string counts as missing, not only null.
        assertEquals("Thiếu người nhận", HostChat.check(HostChat.PRIVATE, "", "hi", true, true));
        // The fourth argument is party membership: false here fails PARTY even though the clan
        // flag is true.
        assertEquals("Chưa ở trong nhóm", HostChat.check(HostChat.PARTY, null, "hi", false, true));
        assertEquals("Chưa vào bang hội", HostChat.check(HostChat.CLAN, null, "hi", true, false));
        // The target is ignored outside PRIVATE.
        assertNull(HostChat.check(HostChat.PARTY, null, "hi", true, false));
    }

    @Test
    public void sendDispatchesOneRequestPerChannelAndNothingOnFailure() {
        // gI returns a shared session whose sent list may already hold messages, so later counts
        // are taken from before.
        Session_ME s = Session_ME.gI();
        int before = s.sent.size();

        assertEquals("Chưa vào bang hội", HostChat.send(s, HostChat.CLAN, null, "hi", true, false));
        // A rejected send adds nothing to the list.
        assertEquals(before, s.sent.size());

        assertNull(HostChat.send(s, HostChat.PRIVATE, "bob", "hi", false, false));
        // A PARTY request carries only the text; the "bob" target is dropped.
        assertNull(HostChat.send(s, HostChat.PARTY, "bob", "p", true, false));
        assertNull(HostChat.send(s, HostChat.CLAN, null, "c", false, true));
        assertNull(HostChat.send(s, HostChat.WORLD, null, "w", false, false));
        // A view of just the four messages added by this test.
        List<Message> sent = s.sent.subList(before, s.sent.size());
        assertEquals(4, sent.size());
        assertEquals("chatPrivate", sent.get(0).command);
        assertEquals(Arrays.asList("bob", "hi"), sent.get(0).fields);
        assertEquals("chatParty", sent.get(1).command);
        assertEquals(Arrays.asList("p"), sent.get(1).fields);
        assertEquals("chatClan", sent.get(2).command);
        assertEquals("chatGlobal", sent.get(3).command);
    }
}

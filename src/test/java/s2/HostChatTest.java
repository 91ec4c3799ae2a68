/*
 * Sends through HostChat into an ISession that records each request.
 */
package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class HostChatTest {

    @Test
    public void sendPassesCheckedTextToTheChannelsRequestAndDropsRejectedText() {
        ISession session = new ISession();

        assertNull(HostChat.send(session, HostChat.PRIVATE, "lan", "chao", false, false));
        assertNull(HostChat.send(session, HostChat.WORLD, null, "ban do", false, false));
        assertEquals("Chưa vào bang hội", HostChat.send(session, HostChat.CLAN, null, "x", true, false));

        // Each request is stored as the command and its fields joined by '|'; the rejected CLAN
        // send is missing.
        assertEquals(Arrays.asList("chatPrivate|lan|chao", "chatGlobal|ban do"), session.sent);
    }
}

// Stand-in for the game client's connection to the game server (not rebuilt): it keeps every
// message it is asked to send, each as its parts joined by '|'. The server's side answers a login
// while it answers at all (a server that is up but silent does not) and keeps the tokens it issued.
package s2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ISession {

    public final List<String> sent = new ArrayList<>();
    public boolean connected = true;
    public static volatile boolean answering = true;
    private static final Map<String, String> tokens = new HashMap<>();

    /** The server's answer to a login: 0 in, 1 no ticket, 2 the token is not the one it issued. */
    static synchronized int checkLogin(String user, String ticket, String token) {
        if (token != null) {
            return token.equals(tokens.get(user)) ? 0 : 2;
        }
        return ticket != null && !ticket.isEmpty() ? 0 : 1;
    }

    static synchronized String issueToken(String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(user, token);
        return token;
    }

    public void sendMessage(String... parts) {
        sent.add(String.join("|", parts));
    }
}

// Stand-in for the game client's Session_ME: the game's server is not rebuilt, so the session
// connects locally and keeps every message it was asked to send. The server's side answers a
// login while it is answering at all (a server that is up but silent is not), and keeps the
// tokens it issued.
package s3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Session_ME implements ISession {
    private static final Session_ME instance = new Session_ME();

    public final List<Message> sent = new ArrayList<>();
    private volatile boolean connected;
    public volatile boolean answering = true;
    private final Map<String, String> tokens = new HashMap<>();

    public static Session_ME gI() {
        return instance;
    }

    void connect() {
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized void sendMessage(Message m) {
        sent.add(m);
    }

    // The server's answer to a login: 0 in, 1 no ticket, 2 the token is not the one it issued.
    synchronized int checkLogin(String account, String ticket, String token) {
        if (token != null) {
            return token.equals(tokens.get(account)) ? 0 : 2;
        }
        return ticket != null && !ticket.isEmpty() ? 0 : 1;
    }

    synchronized String issueToken(String account) {
        String token = UUID.randomUUID().toString();
        tokens.put(account, token);
        return token;
    }

    @Override
    public void close() {
        connected = false;
    }
}

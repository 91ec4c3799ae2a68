// Stand-in for the game client's Session_ME: the game's server is not rebuilt, so the session
// connects locally and keeps every message it was asked to send.
package s1;

import java.util.ArrayList;
import java.util.List;

public final class Session_ME implements ISession {
    private static final Session_ME instance = new Session_ME();

    public final List<Message> sent = new ArrayList<>();
    private volatile boolean connected;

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

    @Override
    public void close() {
        connected = false;
    }
}

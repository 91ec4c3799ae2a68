// Stand-in for the game client's connection to the game server (not rebuilt): it keeps every
// message it is asked to send, each as its parts joined by '|'.
package s2;

import java.util.ArrayList;
import java.util.List;

public class ISession {

    public final List<String> sent = new ArrayList<>();
    public boolean connected = true;

    public void sendMessage(String... parts) {
        sent.add(String.join("|", parts));
    }
}

// Stand-in for the game client's chat request wrappers (not rebuilt): each hands its message to
// the session.
package s2;

public final class SocialRequests {

    private SocialRequests() {
    }

    public static void chatPrivate(ISession s, String to, String text) {
        s.sendMessage("chatPrivate", to, text);
    }

    public static void chatParty(ISession s, String text) {
        s.sendMessage("chatParty", text);
    }

    public static void chatClan(ISession s, String text) {
        s.sendMessage("chatClan", text);
    }

    public static void chatGlobal(ISession s, String text) {
        s.sendMessage("chatGlobal", text);
    }
}

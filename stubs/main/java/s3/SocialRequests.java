// Stand-in for the game client's SocialRequests: each chat becomes one message on the session.
package s3;

public final class SocialRequests {
    private SocialRequests() {
    }

    public static void chatPrivate(ISession s, String toName, String text) {
        s.sendMessage(new Message("chatPrivate", toName, text));
    }

    public static void chatParty(ISession s, String text) {
        s.sendMessage(new Message("chatParty", text));
    }

    public static void chatClan(ISession s, String text) {
        s.sendMessage(new Message("chatClan", text));
    }

    public static void chatGlobal(ISession s, String text) {
        s.sendMessage(new Message("chatGlobal", text));
    }
}

/*
 * Validates a chat message for the private, party, clan or world channel and, if it passes, sends
 * it through the matching SocialRequests call. check returns the first failing rule's message or
 * null. send always runs check first, so nothing is sent for invalid input.
 */
package s3;

/** Chat input: validate, then dispatch via SocialRequests. */
public final class HostChat {

    public static final String PRIVATE = "PRIVATE", PARTY = "PARTY", CLAN = "CLAN", WORLD = "WORLD";
    public static final int MAX_TEXT = 40;

    private HostChat() { }

    /** Failure reason, or null when sendable. */
    public static String check(String channel, String target, String text, boolean inParty, boolean inClan) {
        // The channel is checked before the text, so a bad channel is reported even when the text
        // is also bad.
        if (channel == null || !(PRIVATE.equals(channel) || PARTY.equals(channel)
                || CLAN.equals(channel) || WORLD.equals(channel))) return "Kênh chat không hợp lệ";
        if (text == null || text.length() == 0) return "Tin nhắn trống";
        // The limit is inclusive: 40 characters pass and 41 fail.
        if (text.length() > MAX_TEXT) return "Tin nhắn dài quá " + MAX_TEXT + " ký tự";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Rejects tab, newline and other codes below space, plus DEL; all other characters
            // pass.
            if (c < 0x20 || c == 0x7F) return "Tin nhắn có ký tự điều khiển";
        }
        // A target is required only for private chat and is ignored on the other channels.
        if (PRIVATE.equals(channel) && (target == null || target.length() == 0)) return "Thiếu người nhận";
        if (PARTY.equals(channel) && !inParty) return "Chưa ở trong nhóm";
        if (CLAN.equals(channel) && !inClan) return "Chưa vào bang hội";
        return null;
    }

    public static String send(ISession session, String channel, String target, String text,
                              boolean inParty, boolean inClan) {
        String err = check(channel, target, text, inParty, inClan);
        if (err != null) return err;
        // The final else covers WORLD, since check has already rejected any other channel.
        if (PRIVATE.equals(channel)) SocialRequests.chatPrivate(session, target, text);
        else if (PARTY.equals(channel)) SocialRequests.chatParty(session, text);
        else if (CLAN.equals(channel)) SocialRequests.chatClan(session, text);
        else SocialRequests.chatGlobal(session, text);
        return null;
    }
}

/*
 * Validates outgoing chat text, channel and membership, then dispatches to the SocialRequests call
 * for that channel. send always runs check first, so a rejected message is never sent, and both
 * methods report a reason string or null for success.
 */
package s2;

/** Chat verifier: every outbound text runs the same checks. Pure. */
public final class HostChat {

    public static final String PRIVATE = "PRIVATE";
    public static final String PARTY = "PARTY";
    public static final String CLAN = "CLAN";
    public static final String WORLD = "WORLD";
    public static final int MAX_TEXT = 40;

    private HostChat() {
    }

    /** null == sendable; otherwise a user-facing Vietnamese reason. */
    public static String check(String channel, String target, String text,
            boolean inParty, boolean inClan) {
        // Channel names are matched with equals, so the match is case-sensitive, and null is
        // rejected before any other check.
        if (channel == null
                || (!PRIVATE.equals(channel) && !PARTY.equals(channel)
                && !CLAN.equals(channel) && !WORLD.equals(channel))) {
            return "Kênh chat không hợp lệ";
        }
        if (text == null || text.length() == 0) {
            return "Tin nhắn trống";
        }
        // Length is counted in UTF-16 chars: 40 is accepted, 41 is rejected.
        if (text.length() > MAX_TEXT) {
            return "Tin nhắn dài quá " + MAX_TEXT + " ký tự";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Rejects C0 controls (including tab and newline) and DEL, but allows every char above
            // 0x7F.
            if (c < 0x20 || c == 0x7F) {
                return "Tin nhắn có ký tự điều khiển";
            }
        }
        // The text checks come first, so an empty message to a missing target reports the empty
        // text.
        if (PRIVATE.equals(channel) && (target == null || target.length() == 0)) {
            return "Thiếu người nhận";
        }
        if (PARTY.equals(channel) && !inParty) {
            return "Chưa ở trong nhóm";
        }
        if (CLAN.equals(channel) && !inClan) {
            return "Chưa vào bang hội";
        }
        return null;
    }

    /** Sends through the existing request wrappers; rejection reason or null. */
    public static String send(ISession session, String channel, String target,
            String text, boolean inParty, boolean inClan) {
        String reason = check(channel, target, text, inParty, inClan);
        if (reason != null) {
            return reason;
        }
        if (PRIVATE.equals(channel)) {
            SocialRequests.chatPrivate(session, target, text);
        } else if (PARTY.equals(channel)) {
            SocialRequests.chatParty(session, text);
        } else if (CLAN.equals(channel)) {
            SocialRequests.chatClan(session, text);
        } else {
            SocialRequests.chatGlobal(session, text);
        }
        return null;
    }

}

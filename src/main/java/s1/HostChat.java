package s1;

// Runtime-free chat validation and dispatch. Private/party/clan/world send as one
// SocialRequests call after channel/target checks.
public final class HostChat {
    public static final String PRIVATE = "PRIVATE";
    public static final String PARTY = "PARTY";
    public static final String CLAN = "CLAN";
    public static final String WORLD = "WORLD";
    public static final int MAX_TEXT = 40;

    private HostChat() {
    }

    // null = sendable, else a Vietnamese reason to skip. Private requires a target; party/clan
    // require membership; text is bounded and free of ASCII control characters.
    public static String check(String channel, String toName, String text, boolean inParty, boolean inClan) {
        // Checks run in a fixed order and the first failure is returned: channel, emptiness,
        // length, control characters, then target and membership.
        if (!PRIVATE.equals(channel) && !PARTY.equals(channel) && !CLAN.equals(channel) && !WORLD.equals(channel)) {
            return "Kênh chat không hợp lệ";
        }
        if (text == null || text.length() == 0) {
            return "Tin nhắn trống";
        }
        // Length counts UTF-16 chars, so MAX_TEXT is 40 chars.
        if (text.length() > MAX_TEXT) {
            return "Tin nhắn dài quá " + MAX_TEXT + " ký tự";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Rejects U+0000 to U+001F and DEL. Accented and other non-ASCII characters pass.
            if (c < ' ' || c == 127) {
                return "Tin nhắn có ký tự điều khiển";
            }
        }
        // toName is only checked for PRIVATE and ignored on other channels.
        if (PRIVATE.equals(channel) && (toName == null || toName.length() == 0)) {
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

    // Validate, then dispatch one chat message.
    public static String send(ISession s, String channel, String toName, String text, boolean inParty, boolean inClan) {
        // Nothing is sent when check fails. The same reason string is returned.
        String bad = check(channel, toName, text, inParty, inClan);
        if (bad != null) {
            return bad;
        }
        if (PRIVATE.equals(channel)) {
            SocialRequests.chatPrivate(s, toName, text);
        } else if (PARTY.equals(channel)) {
            SocialRequests.chatParty(s, text);
        } else if (CLAN.equals(channel)) {
            SocialRequests.chatClan(s, text);
        } else {
            SocialRequests.chatGlobal(s, text);
        }
        return null;
    }
}

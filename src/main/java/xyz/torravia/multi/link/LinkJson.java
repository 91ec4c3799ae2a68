package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

/** The few JSON mechanics the link clients share, so each one is answered and
 *  refused by the same rules.  A document that is not JSON or not an object
 *  is refused like every other malformed response. */
final class LinkJson {
    private LinkJson() {}

    /** The server's text with control characters removed, cut to
     *  {@code maxChars} characters.
     *
     *  @return {@code null} when nothing displayable remains */
    public static String printable(String raw, int maxChars) {
        if (raw == null) return null;
        StringBuilder clean = new StringBuilder();
        // Removed characters do not count toward the limit. For example, "a\nbc" with max 2 gives
        // "ab".
        for (int i = 0; i < raw.length() && clean.length() < maxChars; i++) {
            char c = raw.charAt(i);
            // Also drops C1 controls (0x80..0x9F) via isISOControl.
            if (c < 0x20 || c == 0x7F || Character.isISOControl(c)) continue;
            clean.append(c);
        }
        return clean.length() == 0 ? null : clean.toString();
    }

    public static JsonValue parseObject(String text) throws LinkException {
        JsonValue root;
        // Any parser exception becomes BAD_RESPONSE, and the offending text is not carried in the
        // message.
        try { root = new JsonReader().parse(text); }
        catch (RuntimeException e) { throw LinkException.bad("answer is not JSON"); }
        if (root == null || !root.isObject()) {
            throw LinkException.bad("answer is not an object");
        }
        return root;
    }

    /** A complete JSON string: surrounding quotes, mandatory escapes and
     *  control characters the grammar forbids raw. */
    public static String quote(String s) {
        StringBuilder out = new StringBuilder(s.length() + 2);
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':  out.append("\\\""); break;
            case '\\': out.append("\\\\"); break;
            case '\n': out.append("\\n");  break;
            case '\r': out.append("\\r");  break;
            case '\t': out.append("\\t");  break;
            default:
                if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
        }
        out.append('"');
        return out.toString();
    }

    public static boolean hasNumber(JsonValue parent, String name) {
        JsonValue value = parent.get(name);
        // A whole-valued double such as 3.0 counts, but 3.5 does not.
        return value != null && (value.isLong()
                || (value.isDouble() && value.asDouble() == Math.rint(value.asDouble())));
    }

    /**
     * A numeric string such as "900" is not a number here and yields the fallback.
     */
    public static long number(JsonValue parent, String name, long fallback) {
        JsonValue value = parent.get(name);
        return value != null && (value.isLong() || value.isDouble())
                ? value.asLong() : fallback;
    }

    /** The value re-emitted as JSON. */
    public static String raw(JsonValue object) {
        return object.toJson(JsonWriter.OutputType.json);
    }

    public static String text(JsonValue parent, String name) {
        JsonValue value = parent.get(name);
        // A value of any other JSON type yields null, as a missing one does.
        return value != null && value.isString() ? value.asString() : null;
    }
}

package xyz.torravia.multi.telemetry;

import java.util.regex.Pattern;

/**
 * Masks what {@link DiagHostFields#looksSensitive} calls sensitive (IPv4 addresses, e-mail
 * addresses, credentials) and bearer or device tokens inside a text, keeping the rest of it as it
 * was. A masked JSON string value stays a JSON string, so an NDJSON line stays one record.
 */
public final class TelemetryRedactor {

    private TelemetryRedactor() {}

    /** {@code "accessToken":"..."}, {@code "password":"..."} and the like in a JSON line. */
    private static final Pattern JSON_SECRET = Pattern.compile(
            "(?i)\"([A-Za-z_]*(?:token|password|passwd|pwd|secret)[A-Za-z_]*)\"(\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"");

    /** {@code Authorization: Bearer <token>}. */
    private static final Pattern BEARER = Pattern.compile("(?i)\\b(bearer)\\s+[A-Za-z0-9._~+/=-]+");

    /** {@code token=...}, {@code password: ...} in plain text or a query string. */
    private static final Pattern KEY_SECRET = Pattern.compile(
            "(?i)\\b([A-Za-z_]*(?:token|password|passwd|pwd|secret))(\\s*[:=]\\s*)[^\\s,;&\"'\\[]+");

    private static final Pattern EMAIL =
            Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private static final Pattern IPV4 = Pattern.compile("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b");

    /** A device token: base64url of 32 bytes, 43 characters, standing alone. */
    private static final Pattern DEVICE_TOKEN =
            Pattern.compile("(?<![A-Za-z0-9_-])[A-Za-z0-9_-]{43}(?![A-Za-z0-9_-])");

    /** One log or NDJSON line, masked; null gives an empty line. */
    public static String redactLogLine(String line) {
        return line == null ? "" : redactText(line);
    }

    /** The text with every secret inside it masked; null stays null. */
    public static String redactText(String text) {
        // Empty text has nothing to mask and is returned as it is.
        if (text == null || text.isEmpty()) {
            return text;
        }
        // JSON_SECRET runs first so a quoted value, escapes included, is replaced whole and the
        // line stays valid JSON. KEY_SECRET then no longer matches it, because a quote sits
        // between the key and its colon.
        String out = JSON_SECRET.matcher(text).replaceAll("\"$1\"$2\"[redacted]\"");
        out = BEARER.matcher(out).replaceAll("$1 [redacted]");
        out = KEY_SECRET.matcher(out).replaceAll("$1$2[redacted]");
        out = EMAIL.matcher(out).replaceAll("[email]");
        out = IPV4.matcher(out).replaceAll("[ip]");
        // Runs last, so the shorter markers put in by earlier steps can never be taken for a
        // token.
        return DEVICE_TOKEN.matcher(out).replaceAll("[token]");
    }
}

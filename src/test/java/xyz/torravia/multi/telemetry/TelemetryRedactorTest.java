/*
 * Checks TelemetryRedactor on a JSON log line and on free text. Values under secret keys become
 * [redacted], emails become [email], IP addresses become [ip] and long token-like runs become
 * [token]; other text is left as it is.
 */
package xyz.torravia.multi.telemetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TelemetryRedactorTest {
    @Test
    public void masksSecretsInsideALineAndKeepsTheRest() {
        String deviceToken = "AbCdEfGhIjKlMnOpQrStUvWxYz0123456789-_abcde";
        // A 43-character run of letters, digits, '-' and '_' is expected to become [token] inside
        // the note value.
        assertEquals(43, deviceToken.length());
        // The accessToken value holds an escaped quote. The whole value, escape included, must be
        // replaced, so the redactor has to follow JSON escapes.
        String line = "{\"event\":\"link\",\"accessToken\":\"x\\\"y\",\"email\":\"ann.lee@mail.example.org\","
                + "\"host\":\"10.1.2.3\",\"slot\":2,\"note\":\"device " + deviceToken + "\"}";
        assertEquals("{\"event\":\"link\",\"accessToken\":\"[redacted]\",\"email\":\"[email]\","
                + "\"host\":\"[ip]\",\"slot\":2,\"note\":\"device [token]\"}", TelemetryRedactor.redactLogLine(line));
        assertEquals("GET /x?token=[redacted]&page=2 Authorization: Bearer [redacted] password: [redacted] ok",
                TelemetryRedactor.redactText("GET /x?token=s3cr3t&page=2 Authorization: Bearer eyJ.abc password: hunter2 ok"));
        assertEquals("pwd=[redacted] [email] [ip]", TelemetryRedactor.redactText("pwd=abc user@host.example 8.8.8.8"));
        assertEquals("pool-alpha", TelemetryRedactor.redactText("pool-alpha"));
        // A null line yields an empty string rather than an exception.
        assertEquals("", TelemetryRedactor.redactLogLine(null));
    }
}

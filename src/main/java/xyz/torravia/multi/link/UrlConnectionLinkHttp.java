/*
 * Sends one HTTP request per call and turns the answer into a LinkHttp.Response. send opens a
 * fresh connection, sets timeouts, headers and an optional JSON body, then reads the status, a
 * size-capped body and a few answer headers. read applies the size cap, and retryAfterMs turns the
 * Retry-After header into a bounded delay. No state is shared between calls beyond the two
 * timeouts fixed at construction.
 */
package xyz.torravia.multi.link;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import xyz.torravia.multi.telemetry.TraceContext;

/**
 * The {@link LinkHttp} over {@link HttpURLConnection}.
 */
public final class UrlConnectionLinkHttp implements LinkHttp {
    /**
     * Timeouts in milliseconds used by the no-argument constructor: five seconds to connect, eight
     * to read.
     */
    static final int DEFAULT_CONNECT_TIMEOUT_MS = 5_000;
    static final int DEFAULT_READ_TIMEOUT_MS = 8_000;

    /**
     * The most body bytes kept from one answer. A larger success body is an
     * error; a larger failure body is truncated.
     */
    static final int MAX_BODY_BYTES = 512 * 1024;

    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    public UrlConnectionLinkHttp() {
        this(DEFAULT_CONNECT_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS);
    }

    public UrlConnectionLinkHttp(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public Response send(String method, String url, String bearer, String jsonBody)
            throws IOException {
        // Opening happens before the try, so a failure here propagates with nothing to disconnect;
        // a MalformedURLException is an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // Redirects are returned as they are rather than followed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "TorraViaNative");
            // Passes the current trace on, when there is one.
            TraceContext trace = TraceContext.current();
            if (trace != null) {
                connection.setRequestProperty("traceparent", trace.toTraceParentHeader());
            }
            if (bearer != null) {
                connection.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            // A null body sends no payload; an empty string still opens the output stream with a
            // fixed length of zero but omits Content-Type.
            if (jsonBody != null) {
                byte[] body = jsonBody.getBytes(StandardCharsets.UTF_8);
                if (body.length > 0) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // 2xx bodies come from the input stream and are read strictly. Any other status reads
            // the error stream, which can be null and then gives an empty body.
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream(), ok);
            String rayId = connection.getHeaderField("CF-Ray");
            if (rayId == null || rayId.isEmpty()) {
                // Fallback spelling of the ray header; CF-Ray wins when both are present.
                rayId = connection.getHeaderField("x-cf-ray");
            }
            return new Response(
                    status,
                    body,
                    retryAfterMs(connection.getHeaderField("Retry-After")),
                    rayId,
                    connection.getHeaderField("x-trace-id"),
                    connection.getHeaderField("x-nso-env"));
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }

    private static String read(InputStream stream, boolean strict) throws IOException {
        if (stream == null) {
            return "";
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream buffered = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) > 0) {
                // Past the cap, a strict read fails; otherwise the rest is read and dropped.
                if (buffered.size() + read > MAX_BODY_BYTES) {
                    if (strict) throw new IOException("answer too large");
                    // Example with the 524,288-byte cap: with 520,000 bytes kept, a 4,096-byte
                    // chunk writes only 4,288 bytes, and later chunks write zero bytes until the
                    // stream ends.
                    buffered.write(chunk, 0, MAX_BODY_BYTES - buffered.size());
                    continue;
                }
                buffered.write(chunk, 0, read);
            }
            return new String(buffered.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The Retry-After header as delay-seconds, in milliseconds, capped at one
     * hour. Absent, negative or non-numeric values give 0.
     */
    private static long retryAfterMs(String raw) {
        if (raw == null) {
            return 0L;
        }
        String value = raw.trim();
        try {
            // An HTTP-date value fails to parse and yields 0. Example: "120" gives 120,000 ms and
            // "7200" is capped to 3,600,000 ms; capping before multiplying keeps the product from
            // overflowing.
            long seconds = Long.parseLong(value);
            if (seconds < 0L) {
                return 0L;
            }
            return Math.min(seconds, 3_600L) * 1_000L;
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }
}

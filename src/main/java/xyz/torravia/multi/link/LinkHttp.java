package xyz.torravia.multi.link;

import java.io.IOException;
import java.util.Locale;

/** Small HTTP boundary for the link protocol.  A request body is UTF-8 JSON;
 *  transport errors are {@link java.io.IOException}, while HTTP statuses are
 *  returned as answers.
 *
 *  <p>The bearer token arrives as a parameter on a single request and must
 *  never be echoed back or written to logs. */
public interface LinkHttp {

    /**
     * @param bearerToken {@code null} for unauthenticated endpoints
     * @param body        JSON document, or {@code null} for no body
     */
    Response send(String method, String url, String bearerToken, String body)
            throws IOException;

    /** A received answer: its status, body and a few bounded diagnostic
     *  headers. */
    final class Response {
        private final int status;
        private final String body;
        private final long retryAfterMs;
        private final String cfRay;
        private final String cfColo;
        private final String remoteTraceId;
        private final String serverEnv;

        public Response(int status, String body, long retryAfterMs) {
            this(status, body, retryAfterMs, null, null, null);
        }

        /**
         * Blank or over-long values are dropped whole rather than cut, so a partial ID is never
         * shown.
         */
        private static String normalizeHeader(String value, int maxChars) {
            if (value == null) return null;
            String trimmed = value.trim();
            if (trimmed.isEmpty() || trimmed.length() > maxChars) return null;
            return trimmed;
        }

        /** The data-centre code after the last dash of a Ray ID, upper-cased,
         *  or {@code null} when it is not three to five letters. */
        public static String parseColo(String ray) {
            if (ray == null || ray.isEmpty()) return null;
            int dash = ray.lastIndexOf('-');
            // Rejects a missing dash, a leading dash, or a dash with nothing after it.
            if (dash <= 0 || dash + 1 >= ray.length()) return null;
            String code = ray.substring(dash + 1).trim();
            // For example, "8f2e-ams" gives "AMS", while "8f2e-ams1" gives null because digits are
            // refused.
            if (code.length() < 3 || code.length() > 5) return null;
            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) return null;
            }
            return code.toUpperCase(Locale.ROOT);
        }

        public Response(int status, String body, long retryAfterMs, String cfRay, String remoteTraceId) {
            this(status, body, retryAfterMs, cfRay, remoteTraceId, null);
        }

        public Response(int status, String body, long retryAfterMs, String cfRay,
                        String remoteTraceId, String serverEnv) {
            // A null body becomes "", so body() never returns null.
            this.status = status; this.body = body == null ? "" : body;
            this.retryAfterMs = retryAfterMs;
            // The Ray ID and trace ID are capped at 64 characters and the server environment at
            // 32.
            this.cfRay = normalizeHeader(cfRay, 64);
            this.cfColo = parseColo(this.cfRay);
            this.remoteTraceId = normalizeHeader(remoteTraceId, 64);
            this.serverEnv = normalizeHeader(serverEnv, 32);
        }

        public int status()        { return status; }
        public String body() { return body; }
        /** Milliseconds until the server allows another attempt, or 0 when
         *  the answer carried no {@code Retry-After}. */
        public long retryAfterMs() { return retryAfterMs; }
        public String cfRay() { return cfRay; }
        public String cfColo() { return cfColo; }
        public String remoteTraceId() { return remoteTraceId; }
        public String serverEnv() { return serverEnv; }
        /**
         * Only 2xx counts as success; redirects are treated as failures.
         */
        public boolean ok()        { return status >= 200 && status < 300; }
        /**
         * Shows the status only, so body and headers stay out of logs.
         */
        @Override public String toString() { return "Response[" + status + "]"; }
    }
}

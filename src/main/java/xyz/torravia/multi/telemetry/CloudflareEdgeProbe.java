package xyz.torravia.multi.telemetry;

/**
 * The Cloudflare edge trace entry of the diagnostics bundle.
 */
public final class CloudflareEdgeProbe {

    /**
     * Only static factories; never instantiated.
     */
    private CloudflareEdgeProbe() {}

    /** A result for an edge that was not reached; {@code reason} says why, e.g. "NotProbed". */
    public static ProbeResult offline(long atMs, String reason) {
        return new ProbeResult(atMs, reason);
    }

    /** One probe outcome, written as a single JSON object. */
    public static final class ProbeResult {
        private final long atMs;
        private final String reason;

        private ProbeResult(long atMs, String reason) {
            this.atMs = atMs;
            this.reason = reason;
        }

        public String toJson() {
            // Every result reports reachable as false, since offline is the only factory here; the
            // reason is written exactly as the caller passed it.
            return new JsonLines()
                    .string("probe", "cloudflare-edge-trace")
                    .number("atMs", atMs)
                    .bool("reachable", false)
                    .string("reason", reason)
                    .end();
        }
    }
}

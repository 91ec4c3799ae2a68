/*
 * Failure type for link requests, sorted by Kind so callers such as FleetAccessToken can choose a
 * wait or state without reading messages. forStatus maps an HTTP answer's status to a Kind and
 * copies its bounded diagnostic headers, network wraps a transport IOException keeping only its
 * class name, and bad marks an unusable success answer. Every constructor funnels into the
 * eight-argument one, which also derives cfColo from the Ray ID.
 */
package xyz.torravia.multi.link;

import java.io.IOException;

/** Carries only sanitised, bounded diagnostics. Raw URLs, headers, responses and stack inputs do
 *  not belong in its message. */
public final class LinkException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Kind kind;
    private final int httpStatus;
    private final long retryAfterMs;
    private final String cfRay;
    private final String cfColo;
    private final String remoteTraceId;
    private final String serverEnv;

    /**
     * Status 0, no wait, cause or diagnostics; used for local failures such as an unlinked device.
     */
    public LinkException(Kind kind, String message) { this(kind, message, 0, 0L, null, null, null, null); }

    public static LinkException bad(String message) { return new LinkException(Kind.BAD_RESPONSE, message); }

    /**
     * Only 429 keeps the answer's Retry-After; every other status records 0, so FleetAccessToken's
     * default waits apply. A status with no case, for example 500, becomes REJECTED with the
     * number in the message, "refused with HTTP 500". No cause is attached.
     */
    public static LinkException forStatus(LinkHttp.Response response) {
        int status = response.status();
        long retryAfterMs = response.retryAfterMs();
        String cfRay = response.cfRay(), traceId = response.remoteTraceId(), serverEnv = response.serverEnv();
        switch (status) {
        case 401: return new LinkException(Kind.UNAUTHORIZED, "not authorized", status, 0L, null, cfRay, traceId, serverEnv);
        case 403: return new LinkException(Kind.FORBIDDEN, "forbidden", status, 0L, null, cfRay, traceId, serverEnv);
        case 404: return new LinkException(Kind.NOT_FOUND, "no such session", status, 0L, null, cfRay, traceId, serverEnv);
        case 413: return new LinkException(Kind.TOO_LARGE, "document too large", status, 0L, null, cfRay, traceId, serverEnv);
        case 422: return new LinkException(Kind.UNPROCESSABLE, "document refused", status, 0L, null, cfRay, traceId, serverEnv);
        case 429: return new LinkException(Kind.RATE_LIMITED, "rate limited", status, retryAfterMs, null, cfRay, traceId, serverEnv);
        case 503: return new LinkException(Kind.DISABLED, "service unavailable", status, 0L, null, cfRay, traceId, serverEnv);
        default:  return new LinkException(Kind.REJECTED, "refused with HTTP " + status, status, 0L, null, cfRay, traceId, serverEnv);
        }
    }

    /**
     * The message reads like "network failure: SocketTimeoutException"; the IOException is not
     * kept as the cause, so its text never travels with this exception.
     */
    public static LinkException network(IOException e) {
        // Never include value-bearing URL/header text from the exception.
        return new LinkException(Kind.NETWORK, "network failure: " + e.getClass().getSimpleName());
    }

    public Kind kind() { return kind; }
    public int httpStatus() { return httpStatus; }
    public long retryAfterMs() { return retryAfterMs; }
    public String cfRay() { return cfRay; }
    public String cfColo() { return cfColo; }
    public String remoteTraceId() { return remoteTraceId; }
    public String serverEnv() { return serverEnv; }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs, Throwable cause) {
        this(kind, message, httpStatus, retryAfterMs, cause, null, null, null);
    }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs,
                         Throwable cause, String cfRay, String remoteTraceId) {
        this(kind, message, httpStatus, retryAfterMs, cause, cfRay, remoteTraceId, null);
    }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs,
                         Throwable cause, String cfRay, String remoteTraceId, String serverEnv) {
        super(message, cause);
        this.kind = kind; this.httpStatus = httpStatus; this.retryAfterMs = retryAfterMs;
        // cfColo is parsed here from the given Ray ID, so an exception built directly from a Ray
        // string still gets the upper-cased three-to-five-letter code, or null.
        this.cfRay = cfRay; this.cfColo = LinkHttp.Response.parseColo(cfRay); this.remoteTraceId = remoteTraceId;
        this.serverEnv = serverEnv;
    }

    public enum Kind {
        /** The request did not complete. */
        NETWORK,
        /** The service answered 503. */
        DISABLED,
        /**
         * The server answered 429; as built by forStatus this is the only kind whose retryAfterMs
         * can be nonzero.
         */
        RATE_LIMITED,
        /** The server answered 401, or the device is not linked yet. */
        UNAUTHORIZED,
        FORBIDDEN,
        NOT_FOUND,
        TOO_LARGE,
        UNPROCESSABLE,
        REJECTED,
        /** Malformed, missing, oversized or non-JSON success answer. */
        BAD_RESPONSE,
        DEVICE_KEY,
        STORAGE
    }
}

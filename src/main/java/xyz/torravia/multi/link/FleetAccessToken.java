package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

/** Keeps a short-lived fleet access token, requesting a new one with a
 *  request signed by the device key whenever the held one is missing,
 *  due for refresh, or was minted under another key.
 *
 *  <p>The signature covers {@code nso-fleet-token \n <keyId> \n <timestampMs> \n
 *  <nonce>}; the nonce is fresh random bytes on every request.
 *
 *  <p>Failed requests are held back: a 401 waits {@link #REVOKED_RETRY_MS},
 *  a 429 waits for the server's {@code Retry-After} (or a default), and any
 *  other failure backs off exponentially. */
public final class FleetAccessToken {

    /**
     * NONE before any grant and after invalidate. VALID while a grant, or a still unexpired token
     * surviving a non-401 failure, is held. KEY_REVOKED after a 401. UNAVAILABLE after other
     * failures with no usable token.
     */
    public enum State { NONE, VALID, KEY_REVOKED, UNAVAILABLE }

    /** Told about every change of {@link State}. */
    public interface StateListener { void onState(State state); }

    /** First and largest wait after a failed request that was neither 401 nor 429. */
    static final long FIRST_BACKOFF_MS   = 5_000L;
    /**
     * Doubling from 5 s gives waits of 5, 10, 20, 40, then 60 s for every later failure.
     */
    static final long MAX_BACKOFF_MS     = 60_000L;
    /** Wait after a 429 that carried no {@code Retry-After}. */
    static final long DEFAULT_RATE_LIMIT_WAIT_MS = 6_000L;
    /** Wait after the server refused the device key with 401. */
    public static final long REVOKED_RETRY_MS    = 300_000L;

    /** Refresh at 80% of the granted lifetime so a slow round trip cannot
     *  leave a live slot without a token. */
    public static final long REFRESH_AT_PERCENT = 80L;

    /** Fallback lifetime when the answer omits it. */
    static final long DEFAULT_LIFETIME_SEC = 900L;

    /**
     * The signed text starts with this fixed line, followed by the key id, the timestamp and the
     * nonce, each separated by a newline.
     */
    private static final String SIGNATURE_PREFIX = "nso-fleet-token\n";
    /**
     * 24 random bytes become a 32-character unpadded Base64url nonce.
     */
    static final int NONCE_BYTES = 24;
    private final SecureRandom random;

    private final LinkEndpoint  endpoint;
    private final LinkHttp      http;
    private final LongSupplier  clock;
    private final DeviceKey     key;
    /**
     * Serialises token requests so only one reaches the server at a time. It is held across the
     * network call.
     */
    private final Object requestLock = new Object();
    /**
     * Guards every mutable field below. It is never held during the network call or while the
     * listener runs.
     */
    private final Object stateLock = new Object();
    private volatile StateListener listener;
    private State state = State.NONE;
    private List<String> scopes = Collections.<String>emptyList();
    private String token;
    private long   expiresAtMs;
    /** Deadline for the next refresh, separate from expiry: the token stays
     *  good until expiresAtMs while we try to replace it. */
    private long   refreshAtMs;
    /** The device key that minted the held token. */
    private String tokenKeyId;
    /**
     * The key the current backoff belongs to. A new key starts with a clean backoff.
     */
    private String attemptedKeyId;
    /**
     * While set and before notBeforeMs, this same exception is rethrown without contacting the
     * server.
     */
    private LinkException lastFailure;
    private long notBeforeMs;
    private long backoffMs = FIRST_BACKOFF_MS;

    public FleetAccessToken(LinkEndpoint endpoint, LinkHttp http, DeviceKey key, LongSupplier clock) {
        this(endpoint, http, key, clock, new SecureRandom());
    }

    public FleetAccessToken(LinkEndpoint endpoint, LinkHttp http, DeviceKey key,
                            LongSupplier clock, SecureRandom random) {
        this.endpoint = endpoint;
        this.http     = http;
        this.key      = key;
        this.clock    = clock;
        this.random   = random;
    }

    /** A token good for another request, requesting one first if the held
     *  one is missing, due for refresh, or was minted under a key that no
     *  longer identifies this link.  Only one request runs at a time. */
    public String accessToken() throws LinkException {
        // Lock-free fast path; most calls return here without touching requestLock.
        String held = fresh();
        if (held != null) return held;
        synchronized (requestLock) {
            held = fresh();        // the one ahead of us may have just won
            if (held != null) return held;
            return refresh();
        }
    }

    /** Drops the held token so the next call requests a new one. */
    public void invalidate() {
        synchronized (stateLock) {
            // Clearing notBeforeMs also lets the next call send a request at once, even during a
            // 401 or backoff wait. No listener is told of this change.
            token = null; expiresAtMs = 0L; refreshAtMs = 0L; notBeforeMs = 0L;
            // KEY_REVOKED and UNAVAILABLE are kept; only a held grant is forgotten.
            if (state == State.VALID) state = State.NONE;
        }
    }

    /**
     * The list from the last grant, unmodifiable. It is empty before the first grant, and a
     * failure leaves it as it was.
     */
    public List<String> scopes() { synchronized (stateLock) { return scopes; } }

    public void setStateListener(StateListener l) { listener = l; }

    public State state() { synchronized (stateLock) { return state; } }

    /** No token value, expiry or nonce may enter logs or crash screens. */
    @Override public String toString() { return "FleetAccessToken[" + state() + "]"; }

    /**
     * Yields the token only up to refreshAtMs, not expiresAtMs, so the refresh starts while the
     * old token still works.
     */
    private String fresh() {
        long now = clock.getAsLong();
        synchronized (stateLock) {
            if (token != null && tokenKeyId != null && tokenKeyId.equals(key.keyId())
                    && now < refreshAtMs) return token;
            return null;
        }
    }

    /**
     * Reads the volatile listener once, so a concurrent setStateListener cannot null it between
     * check and call.
     */
    private void notifyState(State old, State now) {
        StateListener currentListener = listener;
        if (currentListener != null && old != now) currentListener.onState(now);
    }

    /**
     * Runs under requestLock. One timestamp is both signed and used as the start of the lifetime,
     * so expiry is counted from before the round trip.
     */
    private String refresh() throws LinkException {
        long now = clock.getAsLong();
        final String mintingKey = key.keyId();
        // Throws without recording lastFailure or changing state, so linking later is not held
        // back by a wait.
        if (mintingKey == null) {
            throw new LinkException(LinkException.Kind.UNAUTHORIZED,
                    "this device is not linked to a web account yet");
        }
        synchronized (stateLock) {
            // Switching keys drops the old key's token and wait, so a 401 earned by a replaced key
            // cannot block the new one.
            if (!mintingKey.equals(attemptedKeyId)) {
                attemptedKeyId = mintingKey; token = null; lastFailure = null; notBeforeMs = 0L;
                backoffMs = FIRST_BACKOFF_MS;
            }
            // During a wait, a held token is served past its refresh point up to expiry; without
            // one, the stored failure is rethrown.
            if (lastFailure != null && now < notBeforeMs) {
                if (token != null && now < expiresAtMs) return token;
                throw lastFailure;
            }
        }
        State old = state();
        try {
            Granted granted = request(mintingKey, now);
            final State reported;
            synchronized (stateLock) {
                token = granted.token; scopes = granted.scopes;
                tokenKeyId = mintingKey;
                // With the default 900 s lifetime, expiry is now + 900000 ms and refresh is now +
                // 720000 ms.
                expiresAtMs = now + granted.lifetimeMs;
                refreshAtMs = now + granted.lifetimeMs * REFRESH_AT_PERCENT / 100L;
                lastFailure = null; notBeforeMs = 0L; backoffMs = FIRST_BACKOFF_MS; state = State.VALID;
                reported = state;
            }
            notifyState(old, reported);
            return granted.token;
        } catch (LinkException e) {
            State reported;
            synchronized (stateLock) {
                lastFailure = e;
                switch (e.kind()) {
                case UNAUTHORIZED:
                    notBeforeMs = now + REVOKED_RETRY_MS;
                    token = null;                         // no cached token is trustworthy after 401
                    reported = State.KEY_REVOKED; break;
                case RATE_LIMITED:
                    // A 429 with no usable Retry-After waits 6000 ms and leaves backoffMs
                    // unchanged.
                    notBeforeMs = now + (e.retryAfterMs() > 0L ? e.retryAfterMs() : DEFAULT_RATE_LIMIT_WAIT_MS);
                    reported = State.UNAVAILABLE; break;
                default:
                    notBeforeMs = now + backoffMs;
                    // The wait just set uses the value before doubling.
                    backoffMs = Math.min(MAX_BACKOFF_MS, backoffMs * 2L);
                    reported = State.UNAVAILABLE; break;
                }
                // A non-401 failure while an unexpired token is held still reports VALID, since
                // callers keep getting that token.
                if (token != null && now < expiresAtMs && reported != State.KEY_REVOKED) reported = State.VALID;
                state = reported;
            }
            notifyState(old, reported);
            synchronized (stateLock) {
                // Non-401 failures fall back to the unexpired token instead of throwing. After a
                // 401 the token is already null.
                if (token != null && now < expiresAtMs && e.kind() != LinkException.Kind.UNAUTHORIZED) return token;
            }
            throw e;
        }
    }

    private Granted request(String keyId, long now) throws LinkException {
        byte[] bytes = new byte[NONCE_BYTES]; random.nextBytes(bytes);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        String preimage = SIGNATURE_PREFIX + keyId + "\n" + now + "\n" + nonce;
        final String sig = key.signBase64Url(preimage.getBytes(StandardCharsets.UTF_8));
        LinkHttp.Response response;
        try {
            response = http.send("POST", endpoint.apiUrl("/api/fleet/token"), null,
                    "{\"deviceKeyId\":" + LinkJson.quote(keyId)
                    + ",\"timestampMs\":" + now
                    + ",\"nonce\":" + LinkJson.quote(nonce)
                    + ",\"signature\":" + LinkJson.quote(sig) + "}");
        } catch (IOException e) { throw LinkException.network(e); }
        // Any non-2xx answer becomes a typed LinkException; 401 and 429 drive the wait rules in
        // refresh.
        if (!response.ok()) throw LinkException.forStatus(response);

        JsonValue json = LinkJson.parseObject(response.body());
        String access  = LinkJson.text(json, "accessToken");
        // An empty token or one longer than 1024 characters is refused as BAD_RESPONSE.
        if (access == null || access.isEmpty() || access.length() > 1024)
            throw LinkException.bad("token answer has no access token");
        // Bound the granted lifetime so a hostile field can neither skip the
        // refresh nor loop it.
        long lifetimeSec = LinkJson.number(json, "expiresInSec", DEFAULT_LIFETIME_SEC);
        // Clamped to 30..3600 s. For example, 0 becomes 30 and 86400 becomes 3600.
        lifetimeSec = Math.max(30L, Math.min(60L * 60L, lifetimeSec));

        ArrayList<String> scopeList = new ArrayList<String>();
        JsonValue tokenScopes = json.get("scopes");
        if (tokenScopes != null && tokenScopes.isArray()) {
            for (JsonValue item = tokenScopes.child; item != null; item = item.next) {
                // Non-string scope entries are skipped silently; a missing or non-array field
                // gives no scopes.
                if (item.isString()) scopeList.add(item.asString());
            }
        }
        return new Granted(access, Collections.unmodifiableList(scopeList), lifetimeSec * 1000L);
    }

    /** One minted credential and the lifetime the server granted with it. */
    public static final class Granted {
        final String  token;
        final List<String> scopes;
        final long    lifetimeMs;

        public Granted(String token, List<String> scopes, long lifetimeMs) {
            this.token      = token;
            this.scopes     = scopes;
            this.lifetimeMs = lifetimeMs;
        }
    }
}

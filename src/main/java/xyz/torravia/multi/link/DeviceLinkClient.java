package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import xyz.torravia.ui.first.link.LinkFlagSupplier;

/**
 * Links this device to a web user. A {@link Session} opens a link session under a pairing code
 * the user confirms on the web ({@link LinkEndpoint#confirmPage}); once confirmed, the server's
 * key id is bound to the {@link DeviceKey}, and the session keeps delivering the login-plan
 * batches the web sends until they are acknowledged.
 *
 * <p>Every request is signed with the device key: {@code nso-link-session \n <code> \n
 * <publicKey> \n <timestampMs>} to open, {@code nso-link-poll \n <sessionId> \n <timestampMs>}
 * to poll and {@code nso-link-ack \n <sessionId> \n <timestampMs> \n <ids>} to acknowledge.
 * Only one session is current at a time: starting another ends the polling of the last.
 */
public final class DeviceLinkClient {
    /** Time between two polls of a session. */
    public static final long POLL_MS = 1_000L;

    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    private final DeviceKey key;
    private final LinkScheduler scheduler;
    private final DeviceLinkClientInfo info;
    /** Bumped by every start; a session polls only while its generation is the current one. */
    private final AtomicInteger generation = new AtomicInteger();
    /**
     * Volatile so that a read from another thread sees the last binding.
     */
    private volatile String ownerEmail;

    public DeviceLinkClient(LinkEndpoint endpoint, LinkHttp http, DeviceKey key,
                            LinkScheduler scheduler, DeviceLinkClientInfo info) {
        this.endpoint = endpoint;
        this.http = http;
        this.key = key;
        this.scheduler = scheduler;
        this.info = info;
    }

    /** Opens a link session under {@code code}; {@code listener} hears how it goes. */
    public Session start(String code, Listener listener) {
        // The generation is bumped before the session exists, so every older session fails
        // isCurrent from this point on.
        Session session = new Session(this, code, listener, generation.incrementAndGet());
        scheduler.schedule(0, new SessionAction(session, 0));
        return session;
    }

    /** The masked e-mail of the web user the last confirmed session belongs to, or null. */
    public String ownerEmail() {
        return ownerEmail;
    }

    /** The poll loop's still-current test: the session's generation is the last one started and it was not cancelled. */
    public static boolean isCurrent(DeviceLinkClient client, int generation, AtomicBoolean cancelled) {
        // A stale generation means a later start replaced this session. The cancelled flag covers
        // an explicit cancel.
        return client.generation.get() == generation && !cancelled.get();
    }

    /** Binds the key id a confirmed session got and remembers whose device this now is. */
    public static void bindKeyAndOwner(DeviceLinkClient client, String keyId, String ownerEmail) {
        client.key.bindKeyId(keyId);
        client.ownerEmail = ownerEmail;
    }

    private LinkHttp.Response post(String path, String body) throws LinkException {
        try {
            return http.send("POST", endpoint.apiUrl(path), null, body);
        } catch (IOException e) {
            throw LinkException.network(e);
        }
    }

    /**
     * The preimage is signed as UTF-8 bytes. The caller puts the same timestamp in the body and in
     * the signed text, so the server can check one against the other.
     */
    private String sign(String preimage) throws LinkException {
        return key.signBase64Url(preimage.getBytes(StandardCharsets.UTF_8));
    }

    /** What a session tells its owner; every callback defaults to a no-op. */
    public interface Listener {
        /** The server holds the session; the user confirms it on the web before it expires. */
        default void onPending(Session session) {
        }

        /** The web user confirmed the session: the device key now has its id. */
        default void onLinked(Session session) {
        }

        /** The web sent accounts to log in; acknowledge each item's id once it is done. */
        default void onBatch(Session session, List<Account> accounts) {
        }

        /** The session ended: refused, expired or unreachable past its expiry. */
        default void onEnded(Session session, LinkException reason) {
        }
    }

    /** One item of a login-plan batch: its id, the game's player id, the login name and device token. */
    public static final class Account {
        private final int id;
        private final int playerId;
        private final String name;
        private final String token;

        public Account(int id, int playerId, String name, String token) {
            this.id = id;
            this.playerId = playerId;
            this.name = name;
            this.token = token;
        }

        /** The batch item id to acknowledge. */
        public int id() {
            return id;
        }

        public int playerId() {
            return playerId;
        }

        public String name() {
            return name;
        }

        public String token() {
            return token;
        }

        @Override
        public String toString() {
            // The token is a credential and is left out.
            return "Account[id=" + id + ", playerId=" + playerId + "]";
        }
    }

    /** One link session: open, poll until confirmed, then pass on batches and acknowledge them. */
    public static final class Session {
        public enum State { OPENING, PENDING, LINKED, ENDED }

        private final DeviceLinkClient client;
        private final String code;
        private final Listener listener;
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private final BooleanSupplier current;
        /** Items handed to the listener, so an item the server repeats until acknowledged is delivered once. */
        private final Set<Integer> delivered = new HashSet<>();
        private final List<Integer> toAck = new ArrayList<>();
        /**
         * These volatile fields are written by the scheduled create and poll and read through the
         * getters.
         */
        private volatile State state = State.OPENING;
        private volatile String sessionId;
        private volatile String verificationCode;
        private volatile long expiresAtMs;

        private Session(DeviceLinkClient client, String code, Listener listener, int generation) {
            this.client = client;
            this.code = code;
            this.listener = listener;
            this.current = new LinkFlagSupplier(client, generation, cancelled, 0);
        }

        /** Applies a confirmation the poll read: binds the key id and tells the listener. */
        public static void applyConfirmation(Session session, String keyId, String ownerEmail) {
            // A later poll may answer "linked" again. This guard binds the key and calls onLinked
            // only once.
            if (session.state == State.LINKED) return;
            DeviceLinkClient.bindKeyAndOwner(session.client, keyId, ownerEmail);
            session.state = State.LINKED;
            session.listener.onLinked(session);
        }

        /** Shown beside the code so the user can tell this device on the web; null until opened. */
        public String verificationCode() {
            return verificationCode;
        }

        public long expiresAtMs() {
            return expiresAtMs;
        }

        public State state() {
            return state;
        }

        /** Stops polling and ends the session; the server lets it expire. */
        public void cancel() {
            cancelled.set(true);
            // Ending an already ended session would call onEnded twice. A null reason only ever
            // comes from a cancel.
            if (state != State.ENDED) end(null);
        }

        /** Queues the acknowledgement of {@code ids} and sends it. */
        public void ack(int[] ids) {
            // The same lock guards toAck here, in poll and in sendAck.
            synchronized (toAck) {
                for (int id : ids) toAck.add(id);
            }
            // Every ack schedules its own send. A send that finds the queue already emptied
            // returns at once.
            client.scheduler.schedule(0, new SessionAction(this, 1));
        }

        void create() {
            // A stale or cancelled session sends nothing.
            if (!current.getAsBoolean()) return;
            try {
                // The one value of now goes into both the body and the signed line.
                long now = client.scheduler.nowMs();
                String publicKey = client.key.publicKey();
                LinkHttp.Response response = client.post("/api/game-link/sessions",
                        "{\"code\":" + LinkJson.quote(code)
                        + ",\"publicKey\":" + LinkJson.quote(publicKey)
                        + ",\"platform\":" + LinkJson.quote(client.info.platform())
                        + ",\"clientVersion\":" + LinkJson.quote(client.info.clientVersion())
                        + ",\"timestampMs\":" + now
                        + ",\"signature\":" + LinkJson.quote(client.sign(
                                "nso-link-session\n" + code + "\n" + publicKey + "\n" + now)) + "}");
                if (!response.ok()) throw LinkException.forStatus(response);
                JsonValue root = LinkJson.parseObject(response.body());
                String id = LinkJson.text(root, "sessionId");
                // expiresAtMs is required because poll uses it to decide how long network failures
                // are retried.
                if (id == null || id.isEmpty() || !LinkJson.hasNumber(root, "expiresAtMs")) {
                    throw LinkException.bad("session answer is malformed");
                }
                sessionId = id;
                verificationCode = LinkJson.printable(LinkJson.text(root, "verificationCode"), 16);
                // The presence check above means the 0 default is never taken here.
                expiresAtMs = LinkJson.number(root, "expiresAtMs", 0);
            } catch (LinkException e) {
                end(e);
                return;
            }
            // The state leaves OPENING only once a valid answer has been read. A failure ends the
            // session straight from OPENING.
            state = State.PENDING;
            listener.onPending(this);
            client.scheduler.schedule(POLL_MS, new SessionAction(this, 2));
        }

        void poll() {
            // An action queued before the session ended does nothing.
            if (!current.getAsBoolean() || state == State.ENDED) return;
            List<Account> batch = new ArrayList<>();
            try {
                long now = client.scheduler.nowMs();
                // sessionId was set by create before the first poll was scheduled.
                LinkHttp.Response response = client.post("/api/game-link/sessions/" + sessionId + "/poll",
                        "{\"timestampMs\":" + now + ",\"signature\":" + LinkJson.quote(client.sign(
                                "nso-link-poll\n" + sessionId + "\n" + now)) + "}");
                if (!response.ok()) throw LinkException.forStatus(response);
                JsonValue root = LinkJson.parseObject(response.body());
                String status = LinkJson.text(root, "status");
                // An expired session is treated as refused, so it ends at once and is not retried.
                if ("expired".equals(status)) {
                    throw new LinkException(LinkException.Kind.NOT_FOUND, "the link session has expired");
                }
                if ("linked".equals(status)) {
                    String keyId = DeviceKey.validId(LinkJson.text(root, "keyId"));
                    if (keyId == null) throw LinkException.bad("link answer has no key id");
                    // The confirmation is applied before the batch of the same answer, so onLinked
                    // always comes before that answer's onBatch.
                    applyConfirmation(this, keyId, LinkJson.printable(LinkJson.text(root, "emailMasked"), 100));
                }
                JsonValue items = root.get("batch");
                for (JsonValue a = items == null ? null : items.child; a != null; a = a.next) {
                    // An item without an id gets the default 0 and is skipped. delivered.add is
                    // false for an item already delivered, so a repeated item is dropped.
                    int id = (int) LinkJson.number(a, "id", 0);
                    if (id <= 0 || !delivered.add(id)) continue;
                    batch.add(new Account(id, (int) LinkJson.number(a, "playerId", 0),
                            LinkJson.text(a, "name"), LinkJson.text(a, "token")));
                }
            } catch (LinkException e) {
                // An unreachable server is retried until the session would have expired; any
                // answer that refuses the session ends it.
                if (e.kind() != LinkException.Kind.NETWORK || client.scheduler.nowMs() >= expiresAtMs) {
                    end(e);
                    return;
                }
            }
            // The listener is called only for new items, and it gets a read-only list.
            if (!batch.isEmpty()) listener.onBatch(this, Collections.unmodifiableList(batch));
            boolean unsent;
            synchronized (toAck) {
                unsent = !toAck.isEmpty();
            }
            // Ids put back by a failed send have no action of their own. Each poll is where they
            // go out again.
            if (unsent) client.scheduler.schedule(0, new SessionAction(this, 1));
            // This is checked again because a callback above may have cancelled the session, or a
            // newer start may have replaced it.
            if (current.getAsBoolean()) client.scheduler.schedule(POLL_MS, new SessionAction(this, 2));
        }

        void sendAck() {
            int[] ids;
            synchronized (toAck) {
                // An empty queue means an earlier send already took these ids.
                if (toAck.isEmpty()) return;
                ids = new int[toAck.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = toAck.get(i);
                // The queue is cleared before the request, so ids acked in the meantime wait for
                // the next send and are neither lost nor sent twice.
                toAck.clear();
            }
            StringBuilder csv = new StringBuilder();
            // For example, ids 3 and 7 give "3,7". That exact text is both the body's array and
            // the last line of the signed text.
            for (int i = 0; i < ids.length; i++) csv.append(i > 0 ? "," : "").append(ids[i]);
            try {
                long now = client.scheduler.nowMs();
                LinkHttp.Response response = client.post("/api/game-link/sessions/" + sessionId + "/ack",
                        "{\"ids\":[" + csv + "],\"timestampMs\":" + now + ",\"signature\":"
                        + LinkJson.quote(client.sign("nso-link-ack\n" + sessionId + "\n" + now + "\n" + csv)) + "}");
                if (!response.ok()) throw LinkException.forStatus(response);
            } catch (LinkException e) {
                // The server keeps sending an unacknowledged batch; it is delivered once, so the
                // ids go back to be sent again after the next poll.
                synchronized (toAck) {
                    for (int id : ids) toAck.add(id);
                }
            }
        }

        private void end(LinkException reason) {
            // The state is set before the listener runs, so a listener reading it sees ENDED.
            state = State.ENDED;
            listener.onEnded(this, reason);
        }
    }
}

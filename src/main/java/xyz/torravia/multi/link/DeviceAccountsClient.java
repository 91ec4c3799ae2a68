/*
 * Turns a list of per-player tokens into one POST of well-formed device tokens and parses the
 * reply into a DeviceAccountsStatus. fetch filters the tokens, keeps one per player id and sends
 * the lowest ids up to MAX_TOKENS. It hands the parsed JSON and the set of sent ids to parse,
 * which reads web users and accounts through parseUser and parseAccount. Any malformed part throws
 * LinkException.bad, so one bad entry fails the whole answer. The clock supplies only the
 * receivedAtMs stamp.
 */
package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.LongSupplier;

/** Reads the link state for the console accounts that hold a device token. */
public final class DeviceAccountsClient {

    /** At most this many entries are sent per request. */
    public static final int MAX_TOKENS = 64;

    /** {@code base64url(32 bytes)} without padding is always this long. */
    private static final int DEVICE_TOKEN_LENGTH = 43;

    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    private final LongSupplier clock;

    public DeviceAccountsClient(LinkEndpoint endpoint, LinkHttp http, LongSupplier clock) {
        this.endpoint = endpoint;
        this.http = http;
        this.clock = clock;
    }

    /**
     * Builds the result from the reply. The asked set bounds which accounts are kept, and dropped
     * is passed through unchanged as the skipped count.
     */
    private DeviceAccountsStatus parse(JsonValue wire, Set<Integer> asked, int dropped)
            throws LinkException {
        List<WebUserStatus> webUsers = new ArrayList<>();
        JsonValue wireUsers = wire.get("webUsers");
        // A missing or JSON null webUsers gives an empty list, but any other non-array value is
        // rejected. The accounts list, by contrast, is required.
        if (wireUsers != null && !wireUsers.isNull()) {
            if (!wireUsers.isArray()) throw LinkException.bad("webUsers is not a list");
            for (JsonValue user = wireUsers.child; user != null; user = user.next) {
                webUsers.add(parseUser(user));
            }
        }
        JsonValue wireAccounts = wire.get("accounts");
        if (wireAccounts == null || !wireAccounts.isArray()) {
            throw LinkException.bad("accounts is not a list");
        }
        List<DeviceAccountStatus> accounts = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonValue entry = wireAccounts.child; entry != null; entry = entry.next) {
            DeviceAccountStatus account = parseAccount(entry);
            // Only keep accounts that were asked for, each once.
            if (asked.contains(account.playerId()) && seen.add(account.playerId())) {
                accounts.add(account);
            }
        }
        // syncedAtMs falls back to 0 when absent, while receivedAtMs is this device's clock at
        // parse time, not a server value.
        return new DeviceAccountsStatus(LinkJson.number(wire, "syncedAtMs", 0),
                clock.getAsLong(), Collections.unmodifiableList(webUsers),
                Collections.unmodifiableList(accounts), dropped);
    }

    /**
     * Reads one account entry. The player id must be a number from 1 to Integer.MAX_VALUE so the
     * int casts below cannot overflow; for example, 2147483648 is rejected.
     */
    private static DeviceAccountStatus parseAccount(JsonValue entry) throws LinkException {
        if (!entry.isObject() || !LinkJson.hasNumber(entry, "playerId")) {
            throw LinkException.bad("account entry is malformed");
        }
        long rawId = LinkJson.number(entry, "playerId", -1);
        if (rawId <= 0 || rawId > Integer.MAX_VALUE) {
            throw LinkException.bad("account entry is malformed");
        }
        String proofToken = LinkJson.text(entry, "proof");
        // An invalid proof ends parsing early, so link, slot, web user and label stay null, and
        // the link value is not checked for such entries.
        if ("invalid".equals(proofToken)) {
            return new DeviceAccountStatus((int) rawId, DeviceAccountStatus.Proof.INVALID,
                    null, null, null, null);
        }
        if (!"ok".equals(proofToken)) throw LinkException.bad("account proof is unknown");

        String linkToken = LinkJson.text(entry, "link");
        DeviceAccountStatus.Link link;
        if ("active".equals(linkToken)) link = DeviceAccountStatus.Link.ACTIVE;
        else if ("none".equals(linkToken)) link = DeviceAccountStatus.Link.NONE;
        else if ("name_mismatch".equals(linkToken)) link = DeviceAccountStatus.Link.NAME_MISMATCH;
        else throw LinkException.bad("account link is unknown");

        // A missing or non-object slot leaves slot null. A non-boolean assigned counts as false,
        // and missing times count as 0.
        DeviceAccountStatus.Slot slot = null;
        JsonValue wireSlot = entry.get("slot");
        if (wireSlot != null && wireSlot.isObject()) {
            JsonValue assigned = wireSlot.get("assigned");
            slot = new DeviceAccountStatus.Slot(
                    assigned != null && assigned.isBoolean() && assigned.asBoolean(),
                    LinkJson.number(wireSlot, "expiresAtMs", 0),
                    LinkJson.number(wireSlot, "nextSwapAtMs", 0));
        }
        // A NONE link drops any webUserRef the server sent, so DeviceAccountsStatus.belongsTo
        // returns false for such an account.
        return new DeviceAccountStatus((int) rawId, DeviceAccountStatus.Proof.OK,
                link == DeviceAccountStatus.Link.NONE ? null : LinkJson.text(entry, "webUserRef"),
                link, slot, LinkJson.printable(LinkJson.text(entry, "deviceLabel"), 100));
    }

    /**
     * Reads one web user. Only a non-empty ref is required; every count or time missing from the
     * entry defaults to 0, and a non-array packs value gives no packs.
     */
    private static WebUserStatus parseUser(JsonValue user) throws LinkException {
        String ref = LinkJson.text(user, "ref");
        if (!user.isObject() || ref == null || ref.isEmpty()) {
            throw LinkException.bad("web user entry is malformed");
        }
        List<WebUserStatus.Pack> packs = new ArrayList<>();
        JsonValue wirePacks = user.get("packs");
        if (wirePacks != null && wirePacks.isArray()) {
            for (JsonValue pack = wirePacks.child; pack != null; pack = pack.next) {
                packs.add(new WebUserStatus.Pack(
                        (int) LinkJson.number(pack, "slotCount", 0),
                        LinkJson.number(pack, "expiresAtMs", 0)));
            }
        }
        return new WebUserStatus(ref,
                LinkJson.printable(LinkJson.text(user, "emailMasked"), 100),
                Collections.unmodifiableList(packs),
                (int) LinkJson.number(user, "slotsUsed", 0),
                (int) LinkJson.number(user, "slotsTotal", 0),
                (int) LinkJson.number(user, "freeSwapLeft", 0));
    }

    /**
     * Accepts exactly 43 characters of the base64url alphabet: 32 bytes are 256 bits, and 256 / 6
     * rounds up to 43 characters when padding is left off.
     */
    private static boolean validDeviceToken(String token) {
        if (token.length() != DEVICE_TOKEN_LENGTH) return false;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            boolean alphabet = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_';
            if (!alphabet) return false;
        }
        return true;
    }

    /**
     * Asks about every console account that holds a well-formed device token, one entry per
     * player id and at most {@link #MAX_TOKENS} of them.
     *
     * @throws LinkException when the request fails or the answer is malformed
     */
    public DeviceAccountsStatus fetch(List<TokenSource.PlayerToken> tokens) throws LinkException {
        // The TreeMap orders candidates by ascending player id, and putIfAbsent keeps the first
        // valid token seen for each id, so a later duplicate is ignored.
        TreeMap<Integer, TokenSource.PlayerToken> askable = new TreeMap<>();
        for (TokenSource.PlayerToken candidate : tokens) {
            if (!validDeviceToken(candidate.token())) continue; // not a device token
            askable.putIfAbsent(candidate.playerId(), candidate);
        }
        if (askable.isEmpty()) {
            // Nothing to ask about: an empty answer without a request.
            return new DeviceAccountsStatus(0, clock.getAsLong(),
                    Collections.emptyList(), Collections.emptyList(), 0);
        }

        StringBuilder body = new StringBuilder("{\"tokens\":[");
        Set<Integer> asked = new HashSet<>();
        for (TokenSource.PlayerToken candidate : askable.values()) {
            // Because askable holds unique ids, asked grows by one per entry. With 70 askable ids,
            // the lowest 64 are sent and 70 - 64 = 6 are reported as dropped.
            if (asked.size() == MAX_TOKENS) break;
            if (!asked.isEmpty()) body.append(',');
            asked.add(candidate.playerId());
            body.append("{\"playerId\":").append(candidate.playerId()).append(",\"token\":")
                    .append(LinkJson.quote(candidate.token())).append('}');
        }
        LinkHttp.Response response;
        try {
            response = http.send("POST", endpoint.apiUrl("/api/game-link/device-accounts"),
                    null, body.append("]}").toString());
        } catch (IOException failure) {
            throw LinkException.network(failure);
        }
        // A non-ok HTTP status is turned into a LinkException before the body is parsed.
        if (!response.ok()) throw LinkException.forStatus(response);
        return parse(LinkJson.parseObject(response.body()), asked, askable.size() - asked.size());
    }
}

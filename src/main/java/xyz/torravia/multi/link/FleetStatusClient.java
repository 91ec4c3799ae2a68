/*
 * Fetches the fleet account summary: FleetApi sends the GET with the current access token,
 * repeating it once with a new token after a 401, and the body is parsed into a FleetStatus. A
 * non-2xx answer becomes a LinkException by status. The accounts and slots objects are required,
 * while each number falls back to 0 and a missing packs array yields an empty list.
 */
package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;

/** Reads {@code GET /api/fleet/status}. */
public final class FleetStatusClient {
    private final FleetApi api;

    public FleetStatusClient(LinkEndpoint endpoint, LinkHttp http,
                             FleetAccessToken accessToken) {
        // The FleetAccessToken passed in is used as is, so its held token and wait state are
        // shared with anything else holding it.
        this.api = new FleetApi(endpoint, http, accessToken);
    }

    public FleetStatus fetch() throws LinkException {
        LinkHttp.Response response = api.send("GET", "/api/fleet/status", null);
        if (!response.ok()) throw LinkException.forStatus(response);
        JsonValue root = LinkJson.parseObject(response.body());
        JsonValue accounts = root.get("accounts"), slots = root.get("slots");
        if (accounts == null || !accounts.isObject()
                || slots == null || !slots.isObject()) {
            throw LinkException.bad("status answer is malformed");
        }
        ArrayList<WebUserStatus.Pack> packs = new ArrayList<WebUserStatus.Pack>();
        JsonValue packArray = root.get("packs");
        if (packArray != null && packArray.isArray()) {
            for (JsonValue pack = packArray.child; pack != null; pack = pack.next) {
                // A pack missing slotCount or expiresAtMs gets 0 for that field rather than being
                // skipped.
                packs.add(new WebUserStatus.Pack((int) LinkJson.number(pack, "slotCount", 0),
                        LinkJson.number(pack, "expiresAtMs", 0)));
            }
        }
        // emailMasked has control characters removed and is cut to 100 characters; it is null when
        // absent, not a string, or empty after cleaning.
        return new FleetStatus(
                LinkJson.printable(LinkJson.text(root, "emailMasked"), 100),
                (int) LinkJson.number(accounts, "count", 0),
                (int) LinkJson.number(accounts, "limit", 0),
                Collections.unmodifiableList(packs),
                (int) LinkJson.number(slots, "used", 0),
                (int) LinkJson.number(slots, "total", 0),
                (int) LinkJson.number(slots, "unassignedAccounts", 0),
                (int) LinkJson.number(root, "devices", 0));
    }
}

package xyz.torravia.multi.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;

public class FleetLinkTest {
    static final String TOKEN_101 = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA1";
    static final String TOKEN_102 = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA2";
    static final String TOKEN_103 = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA3";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FleetWebServiceStandIn server;
    LinkEndpoint endpoint;
    final AtomicInteger requests = new AtomicInteger();
    /**
     * Wraps UrlConnectionLinkHttp and counts every send. The count is how tests check that a
     * cached or backed-off call stayed off the network.
     */
    final LinkHttp http = new LinkHttp() {
        final LinkHttp real = new UrlConnectionLinkHttp();
        @Override public Response send(String method, String url, String bearer, String body) throws java.io.IOException {
            requests.incrementAndGet();
            return real.send(method, url, bearer, body);
        }
    };
    /**
     * A fake millisecond clock handed to the clients as a supplier. Tests move it forward by hand.
     */
    final AtomicLong clock = new AtomicLong(1_000_000L);
    DesktopVaultCredentialStore vault;

    @Before public void setUp() throws Exception {
        server = FleetWebServiceStandIn.start();
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        endpoint = LinkEndpoint.production();
        // The first pack expires one day after real time, so it stays live. The one at 1 000 ms is
        // long past, so only the 4-slot pack counts in the status.
        long future = System.currentTimeMillis() + 86_400_000L;
        // The 10 and 2 given here come back below as accountLimit and freeSwapLeft.
        server.addWebUser("u1", "alice@example.com", 10, 2);
        server.addPack("u1", 4, future);
        server.addPack("u1", 6, 1_000L);           // expired
        server.addPlayer(101, "Hero", TOKEN_101);
        server.addPlayer(102, "Renamed", TOKEN_102);
        server.addPlayer(103, "Loner", TOKEN_103);
        // Player 101 is linked under its own name and marked true. Player 102 is linked under an
        // old name, which shows up as NAME_MISMATCH. Player 103 stays unlinked.
        server.linkPlayer(101, "u1", "Hero", true);
        server.linkPlayer(102, "u1", "OldName", false);
        byte[] key = xyz.torravia.multi.vault.MasterKeyProvider.randomKey();
        // Each test gets a fresh random master key. The supplier hands out a clone, so nothing the
        // store does to the array it receives changes key.
        vault = new DesktopVaultCredentialStore(tmp.getRoot().toPath(), () -> key.clone());
    }

    @After public void tearDown() {
        server.close();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
    }

    private DeviceKey linkedKey(String keyId) throws LinkException {
        DeviceKey key = DeviceKey.loadOrCreate(vault);
        key.bindKeyId(keyId);
        server.registerDeviceKey("u1", keyId, key.publicKey());
        return key;
    }

    @Test
    public void deviceKeyIsCreatedOnceAndADamagedOneIsRefused() throws Exception {
        DeviceKey first = linkedKey("dev-1");
        DeviceKey again = DeviceKey.loadOrCreate(vault);
        assertEquals(first.publicKey(), again.publicKey());
        assertEquals("dev-1", again.keyId());
        // Removing only the public half leaves a damaged entry. loadOrCreate must refuse with
        // DEVICE_KEY instead of quietly making a new key.
        vault.remove(DeviceKey.VAULT_PUBLIC_KEY);
        try {
            DeviceKey.loadOrCreate(vault);
            fail();
        } catch (LinkException e) {
            assertEquals(LinkException.Kind.DEVICE_KEY, e.kind());
        }
    }

    @Test
    public void getsATokenRefreshesItAndReadsTheFleetStatus() throws Exception {
        FleetAccessToken token = new FleetAccessToken(endpoint, http, linkedKey("dev-1"), clock::get);
        String t1 = token.accessToken();
        // A second call returns the same cached String instance, and the counter shows only one
        // request was sent.
        assertSame(t1, token.accessToken());
        assertEquals(FleetAccessToken.State.VALID, token.state());
        assertEquals(1, requests.get());
        // Moving the clock by REFRESH_AT_PERCENT of 900 000 ms reaches the refresh point, so the
        // next call fetches a different token.
        clock.addAndGet(900_000L * FleetAccessToken.REFRESH_AT_PERCENT / 100L);
        assertNotEquals(t1, token.accessToken());

        // Accounts 101 and 102 both belong to u1, giving 2 accounts. Only the 4-slot pack is live.
        // One slot is used by 101's link and 102 is unassigned. The single registered device key
        // makes 1 device.
        FleetStatus status = new FleetStatusClient(endpoint, http, token).fetch();
        assertEquals("a***@example.com", status.emailMasked());
        assertEquals(2, status.accountCount());
        assertEquals(10, status.accountLimit());
        assertEquals(1, status.packs().size());
        assertEquals(1, status.slotsUsed());
        assertEquals(4, status.slotsTotal());
        assertEquals(1, status.unassignedAccounts());
        assertEquals(1, status.devices());
    }

    @Test
    public void backsOffAfter401() throws Exception {
        DeviceKey key = linkedKey("dev-1");
        FleetAccessToken token = new FleetAccessToken(endpoint, http, key, clock::get);
        FleetStatusClient client = new FleetStatusClient(endpoint, http, token);
        client.fetch();
        // After revocation the status call gets 401, the token tries to renew and gets 401 again,
        // so UNAUTHORIZED surfaces and the state becomes KEY_REVOKED.
        server.revokeDeviceKey("dev-1");
        try {
            client.fetch();          // 401 on status, then 401 on the new token request
            fail();
        } catch (LinkException e) {
            assertEquals(LinkException.Kind.UNAUTHORIZED, e.kind());
        }
        assertEquals(FleetAccessToken.State.KEY_REVOKED, token.state());
        // While the key is revoked, accessToken fails locally. The unchanged request count proves
        // no HTTP call was made.
        int sent = requests.get();
        expectKind(token, LinkException.Kind.UNAUTHORIZED);
        assertEquals(sent, requests.get());
        // Once the key is registered again and REVOKED_RETRY_MS has passed, a new token can be
        // fetched.
        server.registerDeviceKey("u1", "dev-1", key.publicKey());
        clock.addAndGet(FleetAccessToken.REVOKED_RETRY_MS);
        assertNotNull(token.accessToken());
    }

    @Test
    public void backsOffAfter429ForTheRetryAfter() throws Exception {
        FleetAccessToken token = new FleetAccessToken(endpoint, http, linkedKey("dev-1"), clock::get);
        server.limitRequests(0, 60_000L);
        expectKind(token, LinkException.Kind.RATE_LIMITED);
        assertEquals(FleetAccessToken.State.UNAVAILABLE, token.state());
        // At 59 000 ms the wait has not run out, so the refusal is local and the request count
        // stays at 1.
        clock.addAndGet(59_000L);
        expectKind(token, LinkException.Kind.RATE_LIMITED);
        assertEquals(1, requests.get());
        // The limit is lifted and the clock reaches the full 60 000 ms, so a real request is sent
        // again.
        server.limitRequests(-1, 0L);
        clock.addAndGet(1_000L);
        assertNotNull(token.accessToken());
    }

    /**
     * Asserts that accessToken throws a LinkException of the given kind.
     */
    private static void expectKind(FleetAccessToken token, LinkException.Kind kind) {
        try {
            token.accessToken();
            fail();
        } catch (LinkException e) {
            assertEquals(kind, e.kind());
        }
    }

    @Test
    public void deviceAccountsAnswersForTheTokensSent() throws Exception {
        // Player 104 reuses 101's token and so gets Proof.INVALID. Player 105's token is "short"
        // and is left out entirely, which leaves 4 accounts. receivedAtMs comes from the clock
        // supplier.
        DeviceAccountsStatus status = new DeviceAccountsClient(endpoint, http, clock::get).fetch(Arrays.asList(
                new TokenSource.PlayerToken(101, TOKEN_101),
                new TokenSource.PlayerToken(102, TOKEN_102),
                new TokenSource.PlayerToken(103, TOKEN_103),
                new TokenSource.PlayerToken(104, TOKEN_101),
                new TokenSource.PlayerToken(105, "short")));
        assertEquals(4, status.accounts().size());
        assertEquals(DeviceAccountStatus.Link.ACTIVE, status.account(101).link());
        assertEquals(true, status.account(101).slot().assigned());
        assertEquals(DeviceAccountStatus.Link.NAME_MISMATCH, status.account(102).link());
        assertEquals(DeviceAccountStatus.Link.NONE, status.account(103).link());
        assertNull(status.account(103).webUserRef());
        assertEquals(DeviceAccountStatus.Proof.INVALID, status.account(104).proof());
        assertNull(status.account(105));
        WebUserStatus user = status.webUser(status.account(101).webUserRef());
        assertEquals(4, user.slotsTotal());
        assertEquals(2, user.freeSwapLeft());
        assertEquals(clock.get(), status.receivedAtMs());
    }
}

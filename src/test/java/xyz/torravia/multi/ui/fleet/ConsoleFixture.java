/*
 * Builds a running fleet console: a web service server seeded with web user u1, two players linked
 * to u1 and a pool document, a vault under a random master key, a kernel started through GlHost,
 * and the FleetControlPlane and FleetConsolePresenter over them. The constructor seeds the server
 * and points the LinkEndpoint properties at it before any console part is built, and when linked
 * waits until the plane has read the pool document. poolLoggedIn logs both pool accounts in and
 * waits for the game. close stops the plane, kernel and server, then clears the vault and
 * properties.
 */
package xyz.torravia.multi.ui.fleet;

import java.nio.file.Files;
import java.nio.file.Path;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.kernel.GlHost;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.link.DeviceKey;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.MasterKeyProvider;

/**
 * The console's parts as the desktop start joins them: the real plane over the real kernel
 * (rendered in the tests' GL window), the fleet web service stand-in, and the presenter.
 */
final class ConsoleFixture implements AutoCloseable {
    /**
     * alice's and bob's tokens, differing only in the last character; the server gets them for
     * players 101 and 102, and poolLoggedIn stores the same values in the vault.
     */
    static final String TOKEN_ALICE = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA1";
    static final String TOKEN_BOB = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA2";
    /**
     * One pool, p1, with alice as LEADER and bob as MEMBER, stored under u1's "other" config.
     */
    static final String POOL_DOC = "{\"pools\":[{\"id\":\"p1\",\"name\":\"Pool 1\",\"slots\":["
            + "{\"account\":\"alice\",\"role\":\"LEADER\"},{\"account\":\"bob\",\"role\":\"MEMBER\"}]}]}";

    final FleetWebServiceStandIn server;
    final StagedSessionHostKernel kernel;
    final FleetControlPlane plane;
    final FleetConsolePresenter presenter;
    final Path dataDir;

    /**
     * @param linked whether this device was linked before (the plane then loads the stand-in's
     *               document: pool p1 of alice and bob)
     */
    ConsoleFixture(Path tmp, String name, boolean linked) throws Exception {
        server = FleetWebServiceStandIn.start();
        // Both endpoint bases point at the server's url; system properties outlive the test, so
        // close clears them.
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        System.setProperty(LinkEndpoint.BASE_PROPERTY, server.baseUrl());
        server.addWebUser("u1", "alice@example.com", 10, 2);
        // The pack expires 86,400,000 ms, one day, after now.
        server.addPack("u1", 4, System.currentTimeMillis() + 86_400_000L);
        server.addPlayer(101, "alice", TOKEN_ALICE);
        server.addPlayer(102, "bob", TOKEN_BOB);
        server.linkPlayer(101, "u1", "alice", true);
        server.linkPlayer(102, "u1", "bob", true);
        server.putConfig("u1", "other", POOL_DOC);
        server.signIn("u1");
        // A fresh random key per fixture, so no vault content carries over between fixtures.
        byte[] key = MasterKeyProvider.randomKey();
        dataDir = Files.createDirectories(tmp.resolve("data"));
        DesktopVaultCredentialStore vault = new DesktopVaultCredentialStore(Files.createDirectories(tmp.resolve("vault")),
                () -> key.clone());
        // Installed globally: the HostVaults calls in poolLoggedIn reach this vault until close
        // clears it.
        HostVaults.install(vault);
        if (linked) {
            // Only a linked device gets a key bound to dev-1 and registered under u1; otherwise
            // the server knows no device key.
            DeviceKey deviceKey = DeviceKey.loadOrCreate(vault);
            deviceKey.bindKeyId("dev-1");
            server.registerDeviceKey("u1", "dev-1", deviceKey.publicKey());
        }
        kernel = GlHost.start(name, 0L, 15_000L, 2);
        plane = new FleetControlPlane(kernel, dataDir, HostEndpointSettings.current(), vault,
                System::currentTimeMillis).start();
        presenter = new FleetConsolePresenter(plane, kernel, dataDir);
        if (linked) {
            // bob maps to a pool only once the plane has loaded the pool document.
            GlHost.await("the pool document", 10_000L, () -> plane.topology().snapshot().poolOfAccount("bob") != null);
        }
    }

    /** alice and bob, whose device tokens the vault holds, logged in through the pool's login. */
    void poolLoggedIn() {
        // Each player must be expected and its token stored before the pool login runs.
        HostVaults.expectPlayer("alice", 101);
        HostVaults.storeToken("alice", TOKEN_ALICE);
        HostVaults.expectPlayer("bob", 102);
        HostVaults.storeToken("bob", TOKEN_BOB);
        presenter.openPool("p1");
        presenter.poolLogin("p1", PoolLoginAction.LOGIN);
        // Both accounts must reach IN_GAME within 30 s, or await fails.
        GlHost.await("alice and bob in the game", 30_000L, () -> inGame("alice") && inGame("bob"));
    }

    boolean inGame(String account) {
        // A slot of 0 or below means no slot, so the kernel is asked only about a positive one.
        int slot = plane.slotOfAccount(account);
        return slot > 0 && kernel.snapshot(slot).loginState() == LoginState.IN_GAME;
    }

    @Override
    public void close() {
        // The plane is closed before the kernel it was built over is stopped.
        plane.close();
        GlHost.stop(kernel);
        server.close();
        HostVaults.clear();
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
        System.clearProperty(LinkEndpoint.BASE_PROPERTY);
    }
}

// Stand-in for what this machine lacks around the desktop start: the fleet web service (its
// stand-in, seeded with a web user, one game account per name and a config document holding one
// pool of them), the OS key store that guards the vault (a random key kept for this run), and the
// web user who links this device (the onboarding screen that would start the link has no renderer,
// so this starts it through the presenter and opens the link page as the signed-in user would).
package xyz.torravia.desktop.stub;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;

import xyz.torravia.desktop.DesktopLauncher;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.link.stub.FleetWebServiceStandIn;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.MasterKeyProvider;

public final class SeededConsole {
    private SeededConsole() {}

    /** {@code POOL_NAME ACCOUNT...}: opens the console on that pool, in a fresh data directory. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SeededConsole POOL_NAME ACCOUNT...");
            System.exit(2);
        }
        FleetWebServiceStandIn server = seededServer(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
        DesktopLauncher app = launcher(server, Files.createTempDirectory("torravia-console"));
        Thread link = new Thread(() -> link(app), "stand-in-web-user");
        link.setDaemon(true);
        link.start();
        new Lwjgl3Application(app, app.config());
        server.close();
        System.exit(0);
    }

    /**
     * The web user {@code owner} (signed in, no slot pack: the stand-in answers unpaid) with a game
     * account per name and a config document of one pool of them, the first leading.
     */
    public static FleetWebServiceStandIn seededServer(String poolName, String... accounts) throws Exception {
        FleetWebServiceStandIn server = FleetWebServiceStandIn.start();
        server.addWebUser("owner", "owner@example.com", 10, 2);
        StringBuilder slots = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < accounts.length; i++) {
            byte[] token = new byte[32];
            random.nextBytes(token);
            server.addPlayer(1001 + i, accounts[i], Base64.getUrlEncoder().withoutPadding().encodeToString(token));
            server.linkPlayer(1001 + i, "owner", accounts[i], false);
            slots.append(i > 0 ? "," : "").append("{\"account\":\"").append(accounts[i]).append("\",\"role\":\"")
                    .append(i == 0 ? "LEADER" : "MEMBER").append("\"}");
        }
        server.putConfig("owner", "stand-in", "{\"pools\":[{\"id\":\"pool-1\",\"name\":\"" + poolName
                + "\",\"slots\":[" + slots + "]}]}");
        server.signIn("owner");
        return server;
    }

    /** The launcher pointed at the server, over a vault in {@code dir} whose key lives for this run. */
    public static DesktopLauncher launcher(FleetWebServiceStandIn server, Path dir) {
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, server.baseUrl());
        System.setProperty(LinkEndpoint.BASE_PROPERTY, server.baseUrl());
        byte[] key = MasterKeyProvider.randomKey();
        HostVaults.install(new DesktopVaultCredentialStore(dir, () -> key.clone()));
        return new DesktopLauncher(dir);
    }

    /**
     * Once the console runs: starts a link and confirms it on the link page as the web user, as
     * soon as the server knows the session. True when the page confirmed it.
     */
    public static boolean link(DesktopLauncher app) {
        try {
            while (app.presenter() == null) Thread.sleep(50);
            FleetConsolePresenter presenter = app.presenter();
            presenter.startBatchLink();
            LinkSessionModel model = presenter.link(null);
            for (int i = 0; model != null && i < 200; i++) {
                if (new UrlConnectionLinkHttp().send("GET", model.url, null, null).status() == 200) return true;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            System.err.println("stand-in link failed: " + e);
        }
        return false;
    }
}

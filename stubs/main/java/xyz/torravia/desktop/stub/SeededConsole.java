// Stand-in for what this machine lacks around the desktop start: the fleet web service (its
// stand-in, seeded with a web user and one linked game account per name, no config document), the
// OS key store that guards the vault (a random key kept for this run), and the web user who
// confirms the code this device shows once the user has started the link on the onboarding page
// (it opens the link page as the signed-in user would).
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

    /** {@code ACCOUNT...}: opens the console on its onboarding page, in a fresh data directory. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SeededConsole ACCOUNT...");
            System.exit(2);
        }
        FleetWebServiceStandIn server = seededServer(args);
        DesktopLauncher app = launcher(server, Files.createTempDirectory("torravia-console"));
        Thread link = new Thread(() -> confirm(app), "stand-in-web-user");
        link.setDaemon(true);
        link.start();
        new Lwjgl3Application(app, app.config());
        server.close();
        System.exit(0);
    }

    /**
     * The web user {@code owner} (signed in, no slot pack: the stand-in answers unpaid) with a game
     * account per name, linked to it, and no config document.
     */
    public static FleetWebServiceStandIn seededServer(String... accounts) throws Exception {
        FleetWebServiceStandIn server = FleetWebServiceStandIn.start();
        server.addWebUser("owner", "owner@example.com", 10, 2);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < accounts.length; i++) {
            byte[] token = new byte[32];
            random.nextBytes(token);
            server.addPlayer(1001 + i, accounts[i], Base64.getUrlEncoder().withoutPadding().encodeToString(token));
            server.linkPlayer(1001 + i, "owner", accounts[i], false);
        }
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
     * Once the user has started a link on the console and the server knows its session: confirms
     * the code the device shows on the link page, as the web user. True when the page confirmed it.
     */
    public static boolean confirm(DesktopLauncher app) {
        try {
            while (true) {
                FleetConsolePresenter presenter = app.presenter();
                LinkSessionModel model = presenter == null ? null : presenter.link(null);
                if (model != null && model.step >= 1) {
                    return new UrlConnectionLinkHttp().send("GET", model.url, null, null).status() == 200;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            System.err.println("stand-in link failed: " + e);
        }
        return false;
    }
}

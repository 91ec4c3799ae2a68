/*
 * Starts the desktop app. main picks the data directory from the endpoint settings, installs a
 * credential vault opened there, and runs a libGDX window with this Game. create builds the
 * session kernel first, then the fleet control plane over it, and then the presenter and root
 * stage, in that order because each takes the ones before it; the root stage becomes the window's
 * screen. Each frame renders the kernel before the screen, dispose tears the parts down in roughly
 * reverse order, and window focus changes are passed to the kernel.
 */
package xyz.torravia.desktop;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;

import java.nio.file.Path;
import java.nio.file.Paths;

import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.FleetRootStage;
import xyz.torravia.multi.ui.fleet.presenter.FleetConsolePresenter;
import xyz.torravia.multi.vault.DesktopVaultCredentialStore;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.StagingSeedVaultBootstrap;

/**
 * The desktop start: the session kernel over the universes, the fleet control plane, the console's
 * presenter and {@link FleetRootStage} as the window's screen, over the vault that is installed.
 * It reads the same {@code nso.*} settings as the rest.
 */
public final class DesktopLauncher extends Game {
    private final Path appDataDir;
    private StagedSessionHostKernel kernel;
    private FleetControlPlane plane;
    private FleetConsolePresenter presenter;
    private FleetRootStage root;

    public DesktopLauncher(Path appDataDir) {
        this.appDataDir = appDataDir;
    }

    public static void main(String[] args) {
        // The vault is installed before the app exists, because create reads HostVaults.current().
        Path dir = appDataDir(HostEndpointSettings.current());
        HostVaults.install(DesktopVaultCredentialStore.open(dir));
        DesktopLauncher app = new DesktopLauncher(dir);
        // The Lwjgl3Application constructor runs the window loop and returns only after the window
        // closes.
        new Lwjgl3Application(app, app.config());
        // Ends the process, together with any threads still running.
        System.exit(0);
    }

    /** {@code ~/.torravia-native}, or the staging data directory under staging. */
    static Path appDataDir(HostEndpointSettings settings) {
        // The path is resolved under user.home, or under the current directory when that property
        // is absent, with a separate folder for staging.
        return Paths.get(System.getProperty("user.home", "."),
                settings.isStaging() ? ".torravia-native-staging" : ".torravia-native");
    }

    public Lwjgl3ApplicationConfiguration config() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Torravia Fleet");
        config.setWindowedMode(1440, 900);
        config.disableAudio(true);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void focusLost() {
                // The window can report focus before create has set the kernel, hence the null
                // checks.
                if (kernel != null) kernel.windowFocusChanged(false);
            }

            @Override
            public void focusGained() {
                if (kernel != null) kernel.windowFocusChanged(true);
            }
        });
        return config;
    }

    @Override
    public void create() {
        DesktopRunLog.install();
        HostEndpointSettings settings = HostEndpointSettings.current();
        // Staging seed data is synced into the vault before anything that reads it is built.
        StagingSeedVaultBootstrap.syncIfStaging(settings, appDataDir, HostVaults.current());
        kernel = new StagedSessionHostKernel(appDataDir, System::currentTimeMillis);
        plane = new FleetControlPlane(kernel, appDataDir, settings, HostVaults.current(), System::currentTimeMillis)
                .start();
        presenter = new FleetConsolePresenter(plane, kernel, appDataDir);
        root = new FleetRootStage(kernel, presenter, plane.slots(), appDataDir);
        setScreen(root);
    }

    @Override
    public void render() {
        // The kernel's per-frame work runs before super.render draws the current screen.
        kernel.render();
        super.render();
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the screen, so the root stage is disposed explicitly afterwards.
        super.dispose();
        root.dispose();
        plane.close();
        // The kernel is disposed last, since the plane and the root stage were built over it.
        kernel.dispose();
    }

    public StagedSessionHostKernel kernel() {
        return kernel;
    }

    public FleetConsolePresenter presenter() {
        return presenter;
    }

    public FleetRootStage root() {
        return root;
    }
}

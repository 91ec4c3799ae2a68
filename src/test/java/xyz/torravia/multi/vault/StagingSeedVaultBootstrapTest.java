/*
 * Tests StagingSeedVaultBootstrap.syncIfStaging, which fills the vault with thirty derived account
 * tokens from a one-line seed password file. It does so only when the endpoint system properties
 * name staging on port 14460, the skip property is unset and the seed file is owner-only. Each
 * test sets the properties, writes the seed file and opens a store with a fresh random key. System
 * properties are JVM-wide, so tearDown clears them. A second sync after a successful one adds
 * nothing.
 */
package xyz.torravia.multi.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

public class StagingSeedVaultBootstrapTest {
    private static final String PASSWORD = "Seed_password-0123456789";
    private static final String[][] STAGING = {
        {"nso.env", "staging"}, {"nso.game.host", "127.0.0.1"}, {"nso.game.port", "14460"},
        {"nso.web.base", "https://preview.portal.example"}};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Path dataDir, seed;
    private DesktopVaultCredentialStore store;

    @Before public void setUp() throws Exception {
        for (String[] p : STAGING) System.setProperty(p[0], p[1]);
        dataDir = tmp.newFolder(".torravia-native-staging").toPath();
        seed = tmp.getRoot().toPath().resolve("seed-game-accounts.txt");
        // A comment line and a blank line come before the password, so the reader has to skip
        // both.
        Files.write(seed, ("# seed\n\n" + PASSWORD + "\n").getBytes("UTF-8"));
        // Owner read and write only; setPosixFilePermissions fails with
        // UnsupportedOperationException on file systems without POSIX attributes.
        Files.setPosixFilePermissions(seed, PosixFilePermissions.fromString("rw-------"));
        byte[] key = MasterKeyProvider.randomKey();
        store = new DesktopVaultCredentialStore(dataDir, () -> key.clone());
    }

    @After public void tearDown() {
        for (String[] p : STAGING) System.clearProperty(p[0]);
        System.clearProperty(StagingSeedVaultBootstrap.SKIP_SEED_VAULT_PROPERTY);
    }

    /**
     * The settings are read anew on each call, so property changes made between calls take effect.
     */
    private int sync() {
        return StagingSeedVaultBootstrap.syncIfStaging(HostEndpointSettings.current(), dataDir, seed, store);
    }

    @Test
    public void seedsTheThirtyAccountsOnceBehindTheStagingGate() {
        // A stale name entry that seeding must drop.
        store.store("name:old", "3");
        assertEquals(30, sync());
        assertEquals(StagingSeedVaultBootstrap.deriveDeviceToken(PASSWORD, 3), store.load("3"));
        // The name stgtester3 maps to id 3, whose token is derived from the password and that id.
        assertEquals("3", store.load("name:stgtester3"));
        assertEquals(null, store.load("name:old"));
        assertEquals(43, store.load("30").length());
        // Seeding happens once; a repeat call reports no accounts.
        assertEquals(0, sync());
    }

    @Test
    public void doesNothingOutsideTheGate() throws Exception {
        System.setProperty(StagingSeedVaultBootstrap.SKIP_SEED_VAULT_PROPERTY, "true");
        assertEquals(0, sync());
        System.clearProperty(StagingSeedVaultBootstrap.SKIP_SEED_VAULT_PROPERTY);
        System.setProperty("nso.game.port", "14461");
        assertEquals(0, sync());
        System.setProperty("nso.game.port", "14460");
        System.clearProperty("nso.env");
        assertEquals(0, sync());
        System.setProperty("nso.env", "staging");
        // A group- and world-readable seed file turns the sync off; no earlier call in this test
        // wrote anything either.
        Files.setPosixFilePermissions(seed, PosixFilePermissions.fromString("rw-r--r--"));
        assertEquals(0, sync());
        assertTrue(store.accountKeys().isEmpty());
    }
}

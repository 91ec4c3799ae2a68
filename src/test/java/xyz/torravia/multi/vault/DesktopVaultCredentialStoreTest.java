/*
 * Tests the on-disk credential vault through DesktopVaultCredentialStore, the static HostVaults
 * front end and VaultFileLock, each in a fresh temporary folder. Stores are built with a provider
 * that returns a copy of one random master key, so several instances in a test read one file.
 * Opening with another key, or damaging the file, yields the CORRUPT state. HostVaults holds the
 * installed store in static state that the @After hook clears. Name entries are kept as
 * "name:<name>" and, once a player id is known, point to an entry keyed by that id.
 */
package xyz.torravia.multi.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DesktopVaultCredentialStoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] key = MasterKeyProvider.randomKey();
    /**
     * Each call hands out a copy, so anything a store does to the array it receives leaves the
     * field intact for later instances on the same directory.
     */
    private final MasterKeyProvider provider = () -> key.clone();

    /**
     * HostVaults keeps the installed store across tests, so clearing it stops one test's store
     * from serving the next.
     */
    @After public void clearHostVault() { HostVaults.clear(); }

    @Test
    public void storesLoadsAndRemovesAcrossReopen() {
        Path dir = tmp.getRoot().toPath();
        DesktopVaultCredentialStore store = new DesktopVaultCredentialStore(dir, provider);
        assertTrue(store.available());
        store.store("name:alice", "tok-a");
        store.store("42", "tok-b");
        // "42" is written and then removed, so after reopening it must be absent and accountKeys
        // lists only the name entry.
        store.remove("42");

        DesktopVaultCredentialStore reopened = new DesktopVaultCredentialStore(dir, provider);
        assertEquals("tok-a", reopened.load("name:alice"));
        assertNull(reopened.load("42"));
        assertEquals(Arrays.asList("name:alice"), reopened.accountKeys());
        // A second instance on the same directory sees the other's writes.
        reopened.store("7", "tok-c");
        // The first instance was opened before "7" was written, so its load has to see writes made
        // later by another instance.
        assertEquals("tok-c", store.load("7"));
    }

    @Test
    public void reportsADamagedFileOrAWrongKeyAsCorrupt() throws Exception {
        Path dir = tmp.getRoot().toPath();
        new DesktopVaultCredentialStore(dir, provider).store("a", "b");
        // A second random key cannot read what the first wrote, which is reported as CORRUPT
        // rather than as an empty vault.
        assertEquals(DesktopVaultCredentialStore.State.CORRUPT,
                new DesktopVaultCredentialStore(dir, MasterKeyProvider::randomKey).state());

        byte[] bytes = Files.readAllBytes(dir.resolve("credentials.vault"));
        // Flipping one bit of the final byte is enough to make the file unreadable.
        bytes[bytes.length - 1] ^= 1;
        Files.write(dir.resolve("credentials.vault"), bytes);
        DesktopVaultCredentialStore damaged = new DesktopVaultCredentialStore(dir, provider);
        assertEquals(DesktopVaultCredentialStore.State.CORRUPT, damaged.state());
        assertNull(damaged.load("a"));
        damaged.store("c", "d");
        // A write to a corrupt vault does not make it available again.
        assertFalse(damaged.available());
    }

    @Test
    public void hasNoKeyStoreOnLinux() {
        // A failed assumption makes JUnit skip the test on any other system.
        assumeTrue(System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("linux"));
        DesktopVaultCredentialStore store = DesktopVaultCredentialStore.open(tmp.getRoot().toPath());
        assertEquals(DesktopVaultCredentialStore.State.UNAVAILABLE, store.state());
        assertFalse(store.supportedPlatform());
        HostVaults.install(store);
        assertFalse(HostVaults.available());
        assertFalse(HostVaults.supportedPlatform());
        assertFalse(HostVaults.storeToken("alice", "t"));
    }

    @Test
    public void hostVaultsFilesATokenByNameAndByPlayerId() {
        DesktopVaultCredentialStore store = new DesktopVaultCredentialStore(tmp.getRoot().toPath(), provider);
        HostVaults.install(store);
        assertTrue(HostVaults.storeToken("alice", "tok-a"));
        assertEquals("tok-a", store.load("name:alice"));

        HostVaults.expectPlayer("bob", 42);
        assertTrue(HostVaults.storeToken("bob", "tok-b"));
        // With the id expected, the name entry holds the id and the token is filed under the id.
        assertEquals("42", store.load("name:bob"));
        assertEquals("tok-b", store.load("42"));
        assertEquals("tok-b", HostVaults.token("bob"));

        HostVaults.attachPlayerId("alice", 7);
        // Attaching an id moves alice's name entry to "7", and token() still finds the token
        // through it.
        assertEquals("7", store.load("name:alice"));
        assertEquals("tok-a", HostVaults.token("alice"));
        // A later token for a name already mapped to an id replaces the id's token.
        assertTrue(HostVaults.storeToken("alice", "tok-a2"));
        assertEquals("tok-a2", store.load("7"));

        HostVaults.eraseToken("bob");
        assertNull(store.load("42"));
        assertNull(HostVaults.token("bob"));
    }

    @Test
    public void fileLockLetsOneHolderInAtATime() throws Exception {
        Path dir = tmp.getRoot().toPath().resolve("locked");
        // inside[0] counts the current holders of the lock and inside[1] the most ever seen; the
        // lock is the only thing guarding these updates.
        int[] inside = {0, 0};
        Runnable work = () -> {
            try {
                for (int i = 0; i < 20; i++) {
                    // The directory "locked" is not created by the test, so withLock must create
                    // it before placing its lock file there.
                    VaultFileLock.withLock(dir, () -> {
                        inside[0]++;
                        inside[1] = Math.max(inside[1], inside[0]);
                        // Holding the lock for about a millisecond widens the window in which an
                        // overlap would show up as a count of 2.
                        java.util.concurrent.locks.LockSupport.parkNanos(1_000_000L);
                        inside[0]--;
                        return null;
                    });
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        Thread other = new Thread(work);
        other.start();
        // The test thread runs the same loop, so two threads compete for the lock 20 times each.
        work.run();
        other.join();
        assertEquals(1, inside[1]);
        assertTrue(Files.exists(dir.resolve("credentials.vault.lock")));
    }
}

/*
 * Keeps the vault's master key as a macOS Keychain generic password, driving the security tool
 * through a CommandRunner. loadOrCreate holds the vault directory's file lock and looks the key
 * up. Only when the Keychain reports the key missing does it generate a random key, add it and
 * read it back. Any other lookup failure, or a malformed stored key, ends in an IOException rather
 * than a new key.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Loads or stores a generated master key in the macOS Keychain with `security`. */
final class MacKeychainMasterKey implements MasterKeyProvider {
    static final String SERVICE = "xyz.torravia.native.vault";
    static final String ACCOUNT = "master-key";

    private static final List<String> FIND = List.of("security", "find-generic-password",
            "-a", ACCOUNT, "-s", SERVICE, "-w");
    private static final List<String> ADD_INTERACTIVE = List.of("security", "-i");

    private final CommandRunner runner;
    private final Path vaultDirectory;

    public MacKeychainMasterKey(CommandRunner runner) {
        this(Path.of(System.getProperty("java.io.tmpdir"), "torravia-vault-key-tests"),
                runner);
    }

    public MacKeychainMasterKey(Path vaultDirectory, CommandRunner runner) {
        this.vaultDirectory = vaultDirectory;
        this.runner = runner;
    }

    @Override public byte[] loadOrCreate() throws IOException {
        return VaultFileLock.withLock(vaultDirectory, this::loadOrCreateLocked);
    }

    public static byte[] loadOrCreateKey(MacKeychainMasterKey key) throws IOException { return key.loadOrCreateLocked(); }

    private byte[] loadOrCreateLocked() throws IOException {
        byte[] key = null;
        byte[] input = null;
        try {
            byte[] stored = find();
            if (stored != null) return stored;
            key = MasterKeyProvider.randomKey();
            // The key is passed on standard input so it does not appear in the argument list.
            input = ("add-generic-password -a " + ACCOUNT + " -s " + SERVICE
                    + " -w " + MasterKeyProvider.hex(key) + "\n")
                    .getBytes(StandardCharsets.US_ASCII);
            // The exit status of the add is not examined. Success is judged by the find that
            // follows, and the key returned is whatever the Keychain now holds, parsed anew.
            runner.run(ADD_INTERACTIVE, input);
            byte[] created = find();
            if (created == null) throw new IOException("keychain key cannot be created");
            return created;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("keychain access interrupted");
        } finally {
            // The returned arrays come from parsing, so wiping the generated key and the command
            // text here leaves the caller's copy intact.
            if (key != null) Arrays.fill(key, (byte) 0);
            if (input != null) Arrays.fill(input, (byte) 0);
        }
    }

    private byte[] find() throws IOException, InterruptedException {
        CommandRunner.Result result = runner.run(FIND, new byte[0]);
        if (result.exitCode() == 0) {
            String encoded = new String(result.standardOutput(), StandardCharsets.US_ASCII);
            byte[] parsed = MasterKeyProvider.parseHex(encoded);
            if (!MasterKeyProvider.isKey(parsed)) throw new IOException("keychain key is malformed");
            return parsed;
        }
        String output = new String(result.standardOutput(), StandardCharsets.UTF_8)
                .toLowerCase(Locale.ROOT);
        // A nonzero exit whose output mentions a missing item is the one case treated as absent.
        // With ProcessCommandRunner, standard error is merged into the output, so the tool's
        // message is visible here.
        if (output.contains("could not be found")) return null;
        throw new IOException("keychain key is unavailable");
    }
}

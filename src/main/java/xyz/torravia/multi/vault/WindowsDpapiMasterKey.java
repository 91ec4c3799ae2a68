/*
 * Keeps the master key in master.dpapi, protected by DPAPI for the current user through scripts
 * run by the CommandRunner. loadOrCreate takes the directory lock, then decrypts an existing blob
 * or creates a new one. loadOrCreateWith runs the same routine without taking the lock.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;

import xyz.torravia.ui.first.view.ImmutableLists;

final class WindowsDpapiMasterKey implements MasterKeyProvider {
    /**
     * Both scripts read base64 from standard input and use CurrentUser scope with no extra
     * entropy. They write base64 to standard output; UNPROTECT reverses PROTECT.
     */
    private static final String PROTECT =
            "$v=[Console]::In.ReadToEnd().Trim();"
                    + "$b=[Convert]::FromBase64String($v);"
                    + "$p=[Security.Cryptography.ProtectedData]::Protect($b,$null,"
                    + "[Security.Cryptography.DataProtectionScope]::CurrentUser);"
                    + "[Console]::Out.Write([Convert]::ToBase64String($p))";
    private static final String UNPROTECT =
            "$v=[Console]::In.ReadToEnd().Trim();"
                    + "$b=[Convert]::FromBase64String($v);"
                    + "$p=[Security.Cryptography.ProtectedData]::Unprotect($b,$null,"
                    + "[Security.Cryptography.DataProtectionScope]::CurrentUser);"
                    + "[Console]::Out.Write([Convert]::ToBase64String($p))";

    private final Path blob;
    private final CommandRunner runner;

    public WindowsDpapiMasterKey(Path directory, CommandRunner runner) {
        this.blob = directory.resolve("master.dpapi");
        this.runner = runner;
    }

    /**
     * Skips VaultFileLock, so the caller must already hold the lock for this directory, for
     * example by running a KeyProviderAction whose kind is neither 0 nor 1.
     */
    public static byte[] loadOrCreateWith(WindowsDpapiMasterKey key) throws IOException {
        return key.loadOrCreateLocked();
    }

    @Override
    public byte[] loadOrCreate() throws IOException {
        return VaultFileLock.withLock(blob.getParent(), this::loadOrCreateLocked);
    }

    private byte[] loadOrCreateLocked() throws IOException {
        if (Files.isRegularFile(blob)) {
            return transform(UNPROTECT, Files.readAllBytes(blob));
        }
        byte[] key = MasterKeyProvider.randomKey();
        Path temp = null;
        byte[] protectedKey = null;
        try {
            // The key is protected before any file is created, so a failing command leaves nothing
            // on disk.
            protectedKey = transform(PROTECT, key);
            temp = Files.createTempFile(
                    blob.getParent(), "master.dpapi-", ".tmp");
            Files.write(temp, protectedKey);
            DesktopVaultCredentialStore.ownerOnly(temp);
            try {
                // The blob is never replaced. If another writer created it first,
                // FileAlreadyExistsException makes that writer's key the result, and the key
                // generated here is discarded.
                Files.move(temp, blob, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(temp, blob);
            } catch (FileAlreadyExistsException exists) {
                return transform(UNPROTECT, Files.readAllBytes(blob));
            }
            DesktopVaultCredentialStore.ownerOnly(blob);
            // Returns the decrypted blob rather than key itself. This proves the stored blob
            // round-trips and lets the finally block zero key.
            return transform(UNPROTECT, Files.readAllBytes(blob));
        } finally {
            // After a successful move the temp file is already gone, so this only removes
            // leftovers from failed paths.
            if (temp != null) Files.deleteIfExists(temp);
            if (protectedKey != null) Arrays.fill(protectedKey, (byte) 0);
            Arrays.fill(key, (byte) 0);
        }
    }

    private byte[] transform(String script, byte[] input) throws IOException {
        byte[] encoded = Base64.getEncoder().encode(input);
        try {
            CommandRunner.Result result = runner.run(ImmutableLists.commandFor(
                    script), encoded);
            if (result.exitCode() != 0) {
                throw new IOException("DPAPI command failed");
            }
            byte[] output = Base64.getDecoder().decode(
                    new String(result.standardOutput(),
                            StandardCharsets.US_ASCII).trim());
            // Only unprotected output must pass isKey; protected blobs have another shape. The
            // comparison by reference works because script is always one of the two constants.
            if (!MasterKeyProvider.isKey(output)
                    && script == UNPROTECT) {
                Arrays.fill(output, (byte) 0);
                throw new IOException("DPAPI key is malformed");
            }
            return output;
        } catch (IllegalArgumentException malformed) {
            throw new IOException("DPAPI output is malformed");
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new IOException("DPAPI access interrupted");
        } finally {
            // The encoded copy of the input is zeroed on every path.
            Arrays.fill(encoded, (byte) 0);
        }
    }
}

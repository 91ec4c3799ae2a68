/*
 * Keeps a map from account to secret in memory and mirrors it in one AES-GCM encrypted file,
 * credentials.vault, under a 32-byte key from a MasterKeyProvider. Construction loads the key and
 * the file. Each later read or write first rereads the file under VaultFileLock, so changes made
 * by other processes are picked up. Writes go to a private temporary file that is atomically moved
 * into place. A failure moves the store to UNAVAILABLE or CORRUPT, after which the public
 * accessors return empty results or do nothing.
 */
package xyz.torravia.multi.vault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xyz.torravia.multi.control.HostCredentialVault;

/** AES-GCM encrypted host credential store for macOS and Windows. */
public final class DesktopVaultCredentialStore
        implements HostCredentialVault, VaultStatus, PlatformVaultStatus {
    /**
     * AVAILABLE means the key and file were read. UNAVAILABLE covers a key that could not be
     * loaded or a lock that could not be taken. CORRUPT means the file existed but could not be
     * read, checked or decrypted.
     */
    public enum State {
        AVAILABLE,
        UNAVAILABLE,
        CORRUPT
    }

    private static final int VERSION = 1;
    private static final byte[] MAGIC = "NSOVLT01".getBytes(StandardCharsets.US_ASCII);
    private static final int NONCE_BYTES = 12;
    /**
     * An 8-byte marker, a 4-byte version and a 12-byte nonce make 24 bytes in front of the
     * ciphertext.
     */
    private static final int HEADER_BYTES = MAGIC.length + Integer.BYTES + NONCE_BYTES;
    private static final int MAX_FILE_BYTES = 8 * 1024 * 1024;
    private static final int MAX_ENTRIES = 4096;
    /**
     * Per-string limit in UTF-8 bytes. Even at six bytes per supplementary character in writeUTF's
     * encoding, this stays far below writeUTF's 65535-byte cap.
     */
    private static final int MAX_TEXT_BYTES = 8 * 1024;

    private final Path file;
    private final MasterKeyProvider masterKeyProvider;
    private final SecureRandom random = new SecureRandom();
    /**
     * Decrypted contents of the file as last read; replaced wholesale on each successful reload
     * and cleared on failure.
     */
    private final Map<String, String> values = new HashMap<>();
    private byte[] masterKey;
    private State state;

    public static DesktopVaultCredentialStore open(Path directory) {
        return new DesktopVaultCredentialStore(directory,
                MasterKeyProvider.forCurrentPlatform(directory));
    }

    public DesktopVaultCredentialStore(Path directory,
            MasterKeyProvider masterKeyProvider) {
        this.file = directory.resolve("credentials.vault");
        this.masterKeyProvider = masterKeyProvider;
        load();
    }

    @Override public synchronized boolean available() {
        return state == State.AVAILABLE;
    }

    public synchronized State state() {
        return state;
    }

    public Path path() {
        return file;
    }

    /**
     * Depends only on the provider's type, so it stays true on a supported platform even when the
     * key could not be loaded.
     */
    @Override public boolean supportedPlatform() {
        return !(masterKeyProvider instanceof UnavailableMasterKey);
    }

    @Override public synchronized List<String> accountKeys() {
        if (state != State.AVAILABLE || !refresh()) {
            return Collections.emptyList();
        }
        ArrayList<String> keys = new ArrayList<>(values.keySet());
        Collections.sort(keys);
        return keys;
    }

    @Override public synchronized String load(String account) {
        if (state != State.AVAILABLE || !validText(account) || !refresh()) {
            return null;
        }
        return values.get(account);
    }

    @Override public synchronized void store(String account, String value) {
        // Invalid input and a state other than AVAILABLE are dropped silently; callers learn the
        // outcome only by reading back.
        if (state != State.AVAILABLE || !validText(account) || !validText(value)) return;
        mutate(account, value, false);
    }

    @Override public synchronized void remove(String account) {
        if (state != State.AVAILABLE || !validText(account)) return;
        mutate(account, null, true);
    }

    /**
     * Reloads under the lock before changing anything, so an edit made by another process since
     * the last read is kept rather than overwritten.
     */
    private boolean mutate(String account, String value, boolean remove) {
        try {
            return VaultFileLock.withLock(file.getParent(), () -> {
                if (!reloadLocked()) return false;
                HashMap<String, String> previous = new HashMap<>(values);
                if (remove) {
                    if (values.remove(account) == null) return true;
                } else {
                    values.put(account, value);
                }
                if (persist()) return true;
                // On a failed write the snapshot is restored, so memory keeps matching the file on
                // disk.
                values.clear();
                values.putAll(previous);
                return false;
            });
        } catch (IOException | RuntimeException ex) {
            state = State.UNAVAILABLE;
            return false;
        }
    }

    private boolean refresh() {
        try {
            return VaultFileLock.withLock(file.getParent(), this::reloadLocked);
        } catch (IOException | RuntimeException ex) {
            // A working or still-loading vault is downgraded; CORRUPT is not replaced by UNAVAILABLE.
            if (state != State.CORRUPT) state = State.UNAVAILABLE;
            return false;
        }
    }

    public static boolean reloadStore(DesktopVaultCredentialStore store) { return store.reloadLocked(); }

    /**
     * Expects the lock to be held. A missing file counts as an empty vault and makes the store
     * AVAILABLE. Any read, decrypt or parse failure empties the map, wipes and drops the key, and
     * marks the store CORRUPT.
     */
    private boolean reloadLocked() {
        try {
            if (!Files.exists(file)) {
                values.clear();
                state = State.AVAILABLE;
                return true;
            }
            // Permissions are narrowed on every read, so a file whose mode was widened is
            // tightened again.
            ownerOnly(file);
            byte[] encoded = Files.readAllBytes(file);
            try {
                Map<String, String> decoded = decode(encoded);
                values.clear();
                values.putAll(decoded);
                state = State.AVAILABLE;
            } finally {
                Arrays.fill(encoded, (byte) 0);
            }
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException ex) {
            values.clear();
            if (masterKey != null) Arrays.fill(masterKey, (byte) 0);
            masterKey = null;
            state = State.CORRUPT;
            return false;
        }
    }

    /**
     * Runs once from the constructor, while state is still null. The directory is created first so
     * the later lock and file operations find it.
     */
    private void load() {
        boolean keyLoaded = false;
        try {
            Files.createDirectories(file.getParent());
            masterKey = masterKeyProvider.loadOrCreate();
            if (!MasterKeyProvider.isKey(masterKey)) {
                throw new IOException("master key is invalid");
            }
            keyLoaded = true;
            // refresh catches its own failures and sets state itself, so the catch below sees only
            // key-loading errors.
            refresh();
        } catch (IOException | RuntimeException ex) {
            values.clear();
            if (masterKey != null) Arrays.fill(masterKey, (byte) 0);
            masterKey = null;
            // With a valid key and an existing file, the problem is recorded as CORRUPT.
            // Otherwise, for instance when the key provider fails, it is recorded as UNAVAILABLE.
            state = keyLoaded && Files.exists(file) ? State.CORRUPT : State.UNAVAILABLE;
        }
    }

    private boolean persist() {
        Path temp = null;
        byte[] encoded = null;
        try {
            encoded = encode();
            temp = createPrivateTempFile();
            Files.write(temp, encoded);
            // The temporary file sits in the same directory so the move can be atomic; readers see
            // either the old file or the new one, never a partial write.
            Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            ownerOnly(file);
            return true;
        } catch (IOException | GeneralSecurityException | RuntimeException ignored) {
            return false;
        } finally {
            if (encoded != null) Arrays.fill(encoded, (byte) 0);
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The plaintext is the entry count followed by key and value pairs written with writeUTF, in
     * HashMap order. For one entry "a" to "b" that is 4 + 3 + 3 = 10 bytes. It encrypts to 26
     * bytes with the 16-byte tag, giving a 50-byte file after the 24-byte header.
     */
    private byte[] encode() throws IOException, GeneralSecurityException {
        byte[] plaintext = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DataOutputStream data = new DataOutputStream(out)) {
                data.writeInt(values.size());
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    data.writeUTF(entry.getKey());
                    data.writeUTF(entry.getValue());
                }
            }
            plaintext = out.toByteArray();
            byte[] nonce = new byte[NONCE_BYTES];
            // A fresh random nonce is drawn for every write, because GCM must not reuse a nonce
            // under the same key.
            random.nextBytes(nonce);
            byte[] header = header(nonce);
            // The header is passed as associated data, so changing the marker, version or nonce in
            // the file makes decryption fail.
            byte[] ciphertext = crypt(Cipher.ENCRYPT_MODE, nonce, header, plaintext);
            ByteBuffer encoded = ByteBuffer.allocate(header.length + ciphertext.length);
            encoded.put(header).put(ciphertext);
            Arrays.fill(nonce, (byte) 0);
            Arrays.fill(header, (byte) 0);
            Arrays.fill(ciphertext, (byte) 0);
            return encoded.array();
        } finally {
            if (plaintext != null) Arrays.fill(plaintext, (byte) 0);
        }
    }

    private Map<String, String> decode(byte[] encoded)
            throws IOException, GeneralSecurityException {
        // Files shorter than the header plus a 16-byte tag (40 bytes), or larger than 8 MiB, are
        // rejected before any decryption.
        if (encoded.length < HEADER_BYTES + 16 || encoded.length > MAX_FILE_BYTES) {
            throw new IOException("vault size");
        }
        byte[] header = Arrays.copyOfRange(encoded, 0, HEADER_BYTES);
        byte[] nonce = Arrays.copyOfRange(header, MAGIC.length + Integer.BYTES, HEADER_BYTES);
        byte[] ciphertext = Arrays.copyOfRange(encoded, HEADER_BYTES, encoded.length);
        byte[] plaintext = null;
        try {
            // The header is checked first. A wrong key or any altered byte then surfaces as a
            // GeneralSecurityException from doFinal, which reloadLocked turns into CORRUPT.
            if (!validHeader(header)) throw new IOException("vault header");
            plaintext = crypt(Cipher.DECRYPT_MODE, nonce, header, ciphertext);
            return readValues(plaintext);
        } finally {
            Arrays.fill(header, (byte) 0);
            Arrays.fill(nonce, (byte) 0);
            Arrays.fill(ciphertext, (byte) 0);
            if (plaintext != null) Arrays.fill(plaintext, (byte) 0);
        }
    }

    /**
     * The parse is strict. A count outside 0 to 4096, an empty or oversized string, a repeated
     * account, or bytes left after the last entry all throw. A file is accepted only if it reads
     * exactly the way encode writes it.
     */
    private Map<String, String> readValues(byte[] plaintext) throws IOException {
        HashMap<String, String> decoded = new HashMap<>();
        try (DataInputStream data = new DataInputStream(new ByteArrayInputStream(plaintext))) {
            int count = data.readInt();
            if (count < 0 || count > MAX_ENTRIES) throw new IOException("vault entries");
            for (int i = 0; i < count; i++) {
                String account = data.readUTF();
                String value = data.readUTF();
                if (!validText(account) || !validText(value)
                        || decoded.put(account, value) != null) {
                    throw new IOException("vault entry");
                }
            }
            if (data.read() != -1) throw new IOException("vault trailing bytes");
        }
        return decoded;
    }

    private byte[] crypt(int mode, byte[] nonce, byte[] aad, byte[] input)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(masterKey, "AES"),
                new GCMParameterSpec(128, nonce));
        cipher.updateAAD(aad);
        return cipher.doFinal(input);
    }

    private static byte[] header(byte[] nonce) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
        header.put(MAGIC).putInt(VERSION).put(nonce);
        return header.array();
    }

    private static boolean validHeader(byte[] header) {
        if (header.length != HEADER_BYTES) return false;
        for (int i = 0; i < MAGIC.length; i++) if (header[i] != MAGIC[i]) return false;
        return ByteBuffer.wrap(header, MAGIC.length, Integer.BYTES).getInt() == VERSION;
    }

    /**
     * For example, 4096 two-byte characters such as é make 8192 bytes and pass; one more character
     * fails.
     */
    private static boolean validText(String value) {
        return value != null && !value.isEmpty()
                && value.getBytes(StandardCharsets.UTF_8).length <= MAX_TEXT_BYTES;
    }

    /**
     * Sets read and write for the owner only where the file system offers POSIX attributes.
     * Elsewhere, as on Windows, it does nothing.
     */
    public static void ownerOnly(Path path) throws IOException {
        PosixFileAttributeView view = Files.getFileAttributeView(path,
                PosixFileAttributeView.class);
        if (view != null) {
            view.setPermissions(PosixFilePermissions.fromString("rw-------"));
        }
    }

    private Path createPrivateTempFile() throws IOException {
        try {
            return Files.createTempFile(file.getParent(), "credentials.vault-", ".tmp",
                    PosixFilePermissions.asFileAttribute(
                            PosixFilePermissions.fromString("rw-------")));
        } catch (UnsupportedOperationException ex) {
            // File systems that reject POSIX attributes throw UnsupportedOperationException, and
            // the file is then created with default permissions.
            return Files.createTempFile(file.getParent(), "credentials.vault-", ".tmp");
        }
    }

    @Override public String toString() {
        return "DesktopVaultCredentialStore[state=" + state + "]";
    }
}

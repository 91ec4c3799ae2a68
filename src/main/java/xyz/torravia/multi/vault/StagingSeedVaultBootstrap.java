package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Writes the device tokens of the staging seed accounts into the local
 * credential vault so that the {@code stgtester1..30} accounts can be used
 * without editing the vault by hand.
 *
 * <p>The seed password is read from
 * {@code ~/.nso-staging/seed-game-accounts.txt} (the file must not be
 * readable, writable or executable by group or others). Each account's
 * device token is HMAC-SHA256(password, domain prefix + username), encoded
 * as unpadded base64url.</p>
 *
 * <p><strong>Activation.</strong> Only runs when ALL of:</p>
 * <ul>
 *   <li>the skip property is not set,</li>
 *   <li>{@link HostEndpointSettings#isStaging()} is true and a vault is given,</li>
 *   <li>the game host is one of the two accepted staging addresses, the game
 *       port and the web base match the staging endpoints,</li>
 *   <li>the app data directory is the staging data directory, and</li>
 *   <li>the staging seed password file exists and is parseable.</li>
 * </ul>
 *
 * <p><strong>Idempotency.</strong> For every account the token is stored
 * under the account index and the {@code name:<username>} key maps to that
 * index. Other {@code name:} keys pointing at the same index are removed.
 * Entries that are already correct are neither stored nor removed.</p>
 *
 * <p>A missing or unreadable seed file makes the bootstrap a no-op.</p>
 */
public final class StagingSeedVaultBootstrap {
    /** Prefix of the HMAC message, followed by the username. */
    private static final String DOMAIN_PREFIX = "nso-staging-device-token:v1:";
    /**
     * Used both to obtain the Mac and to tag the key spec, so the two always name the same
     * algorithm.
     */
    private static final String HMAC_ALGORITHM = "HmacSHA256";

    /** Username prefix of the seed accounts. */
    public static final String SEED_ACCOUNT_PREFIX = "stgtester";
    /** Number of seed accounts. */
    public static final int SEED_ACCOUNT_COUNT = 30;
    /**
     * System property; set to {@code "true"} to disable the bootstrap.
     */
    public static final String SKIP_SEED_VAULT_PROPERTY =
            "nso.staging.skipSeedVault";

    private static final String STAGING_DATA_DIR_NAME = ".torravia-native-staging";
    /**
     * Applies to the file line and to any password passed to deriveDeviceToken: 20 to 128
     * base64url-alphabet characters, no padding or whitespace.
     */
    private static final Pattern SEED_PASSWORD_PATTERN =
            Pattern.compile("^[A-Za-z0-9_-]{20,128}$");

    private StagingSeedVaultBootstrap() {}

    /**
     * Derives the device token for {@code index} (1..30) given a raw seed
     * password.
     */
    public static String deriveDeviceToken(String seedPassword, int index) {
        if (index < 1 || index > SEED_ACCOUNT_COUNT) {
            throw new IllegalArgumentException("accountIndex must be 1.." + SEED_ACCOUNT_COUNT);
        }
        // No zero padding, so index 7 gives "stgtester7", not "stgtester07".
        return deriveDeviceToken(
                seedPassword,
                SEED_ACCOUNT_PREFIX + index
        );
    }

    public static String deriveDeviceToken(String seedPassword, String username) {
        // Rechecked here because this overload is public and can be called without going through
        // the file reader.
        if (seedPassword == null || !SEED_PASSWORD_PATTERN.matcher(seedPassword).matches()) {
            throw new IllegalArgumentException("seedPassword is invalid");
        }
        if (username == null || username.isEmpty()) {
            throw new IllegalArgumentException("username is invalid");
        }
        try {
            // A new Mac per call, so concurrent callers never share HMAC state.
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(
                    seedPassword.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITHM
            ));
            // For index 1 the message is "nso-staging-device-token:v1:stgtester1" in UTF-8.
            byte[] digest = mac.doFinal(
                    (DOMAIN_PREFIX + username).getBytes(StandardCharsets.UTF_8)
            );
            // A 32-byte digest always encodes to 43 characters without padding.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // The key is never empty here because the pattern requires at least 20 characters.
            throw new IllegalStateException("HMAC-SHA256 unavailable", e);
        }
    }

    /**
     * A symlink is judged by its own attributes, not its target's. Without a POSIX view the check
     * passes, so the rule only applies on POSIX file systems.
     */
    private static boolean hasSafePosixPermissions(Path path) throws IOException {
        PosixFileAttributeView view = Files.getFileAttributeView(
                path, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view == null) return true;
        Set<PosixFilePermission> permissions = view.readAttributes().permissions();
        return !permissions.contains(PosixFilePermission.GROUP_READ)
                && !permissions.contains(PosixFilePermission.GROUP_WRITE)
                && !permissions.contains(PosixFilePermission.GROUP_EXECUTE)
                && !permissions.contains(PosixFilePermission.OTHERS_READ)
                && !permissions.contains(PosixFilePermission.OTHERS_WRITE)
                && !permissions.contains(PosixFilePermission.OTHERS_EXECUTE);
    }

    /** Reads the seed password from {@code path}, or throws. */
    public static String readSeedPassword(Path path) throws IOException {
        String password = readSeedPasswordOrNull(path);
        if (password == null) {
            throw new IllegalStateException("Valid staging seed password not found in " + path);
        }
        return password;
    }

    /**
     * Returns null for a null path, a non-regular file (a symlink counts as one), loose
     * permissions, a file with only blank or # lines, or a bad first password line. A read failure
     * throws instead.
     */
    public static String readSeedPasswordOrNull(Path path) throws IOException {
        if (path == null || !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) return null;
        if (!hasSafePosixPermissions(path)) return null;
        for (String rawLine : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            // Trimmed so surrounding whitespace does not fail the pattern.
            String line = rawLine == null ? "" : rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Only the first non-blank, non-comment line counts. If it is malformed, later lines
            // are not tried.
            if (!SEED_PASSWORD_PATTERN.matcher(line).matches()) return null;
            return line;
        }
        return null;
    }

    /**
     * Bootstraps the desktop credential store for staging if applicable.
     * Resolves the seed file as {@code ~/.nso-staging/seed-game-accounts.txt}
     * and delegates to
     * {@link #syncIfStaging(HostEndpointSettings, Path, Path, HostCredentialVault)}.
     */
    public static int syncIfStaging(
            HostEndpointSettings settings,
            Path appDataDir,
            HostCredentialVault credentialVault
    ) {
        // Without a user.home property the seed file is looked up under the current directory.
        return syncIfStaging(settings, appDataDir,
                Paths.get(System.getProperty("user.home", "."))
                        .resolve(".nso-staging")
                        .resolve("seed-game-accounts.txt"),
                credentialVault);
    }

    /**
     * Runs the bootstrap with an explicit seed file path.
     * Returns the count of seed slots changed in the local vault (0 when
     * inactive or the seed file cannot be read).
     */
    public static int syncIfStaging(
            HostEndpointSettings settings,
            Path appDataDir,
            Path seedFilePath,
            HostCredentialVault store
    ) {
        // Only the value "true" in any letter case disables the bootstrap.
        if (Boolean.getBoolean(SKIP_SEED_VAULT_PROPERTY)) {
            return 0;
        }
        if (settings == null || !settings.isStaging()) return 0;

        if (store == null) return 0;

        // The empty default makes an unset host fail the comparison below. The port default of 0
        // works the same way.
        String gameHost = settings.gameHost("");
        // Exact string match, so a host name for the same machine does not qualify.
        if (!"100.124.245.83".equals(gameHost) && !"127.0.0.1".equals(gameHost)) return 0;
        if (settings.gamePort(0) != 14460) return 0;
        String webBase = settings.webBase("");
        // Case-insensitive but otherwise exact, so a trailing slash does not match.
        if (!"https://preview.portal.example".equalsIgnoreCase(webBase)) return 0;
        // Only the last path element is compared, so any parent directory is accepted. A root path
        // has no file name and is rejected.
        if (appDataDir == null
                || appDataDir.getFileName() == null
                || !STAGING_DATA_DIR_NAME.equals(appDataDir.getFileName().toString())) return 0;

        String seedPassword;
        try {
            // Read failures are swallowed so that startup never fails over the seed file.
            seedPassword = readSeedPasswordOrNull(seedFilePath);
        } catch (IOException ignored) {
            return 0;
        }
        if (seedPassword == null) return 0;

        int synchronizedCount = 0;
        for (int i = 1; i <= SEED_ACCOUNT_COUNT; i++) {
            String username = SEED_ACCOUNT_PREFIX + i;
            String nameKey = "name:" + username;
            String indexKey = Integer.toString(i);
            String token = deriveDeviceToken(seedPassword, i);
            boolean changed = false;
            // Any other name: alias that holds this index is dropped, so each index ends up with
            // exactly one name. nameKey itself is excluded and handled below.
            for (String existing : store.accountKeys()) {
                if (existing != null
                        && existing.startsWith("name:")
                        && !existing.equals(nameKey)
                        && indexKey.equals(store.load(existing))) {
                    store.remove(existing);
                    changed = true;
                }
            }
            // Writes happen only when a value differs, so a second run returns 0.
            if (!token.equals(store.load(indexKey))) {
                store.store(indexKey, token);
                changed = true;
            }
            if (!indexKey.equals(store.load(nameKey))) {
                store.store(nameKey, indexKey);
                changed = true;
            }
            // Counts accounts, not writes, so the result is at most 30.
            if (changed) synchronizedCount++;
        }
        return synchronizedCount;
    }

}

/*
 * Supplies the 32-byte AES key that encrypts the vault file, along with helpers the platform
 * providers share. These are random key generation, lowercase hex encoding for passing the key
 * through commands, and strict hex parsing back.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Locale;

/** Creates and loads the high-entropy key used to encrypt the host vault. */
public interface MasterKeyProvider {
    byte[] loadOrCreate() throws IOException;

    /**
     * Chooses by the os.name property, testing for mac before win. Any other system gets
     * UnavailableMasterKey, which the store reports as an unsupported platform.
     */
    static MasterKeyProvider forCurrentPlatform(Path directory) {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("mac")) return new MacKeychainMasterKey(directory,
                ProcessCommandRunner.INSTANCE);
        if (os.contains("win")) return new WindowsDpapiMasterKey(directory,
                ProcessCommandRunner.INSTANCE);
        return new UnavailableMasterKey();
    }

    static byte[] randomKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    static String hex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] value = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int byteValue = bytes[i] & 0xff;
            // The high nibble comes first, so byte 0xA5 gives 'a' then '5'.
            value[i * 2] = digits[byteValue >>> 4];
            value[i * 2 + 1] = digits[byteValue & 0x0f];
        }
        return new String(value);
    }

    static byte[] parseHex(String encoded) {
        String value = encoded == null ? "" : encoded.trim();
        // Surrounding whitespace such as a trailing newline is trimmed. Anything other than
        // exactly 64 hex digits, in either case, yields null.
        if (value.length() != 64) return null;
        byte[] result = new byte[32];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(value.charAt(i * 2), 16);
            int low = Character.digit(value.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) return null;
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    static boolean isKey(byte[] key) {
        return key != null && key.length == 32;
    }
}

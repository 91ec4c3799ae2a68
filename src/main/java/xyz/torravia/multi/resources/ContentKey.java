/*
 * Builds a value key for a byte range from its SHA-256 digest and its length, so equal content
 * taken from different arrays or offsets compares equal. The digest is computed once in the
 * factory, and the hash code is packed from its first bytes, so later hashing costs nothing.
 */
package xyz.torravia.multi.resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Identity for immutable byte content: the SHA-256 digest plus the payload length.
 */
public final class ContentKey {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final byte[] digest;
    private final int length;
    private final int hash;

    private ContentKey(byte[] aDigest, int aLength) {
        digest = aDigest;
        length = aLength;
        // Digest bytes are already well mixed, so the first four, packed big-endian, serve as the
        // hash code; for example, a digest starting 0x12 0x34 0x56 0x78 gives 0x12345678.
        hash = ((digest[0] & 0xFF) << 24) | ((digest[1] & 0xFF) << 16)
                | ((digest[2] & 0xFF) << 8) | (digest[3] & 0xFF);
    }

    public static ContentKey of(byte[] bytes, int offset, int length) {
        MessageDigest sha256;
        try {
            // A fresh digest object per call, because MessageDigest instances are not thread-safe
            // and this factory can run on several threads at once.
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException absent) {
            throw new IllegalStateException("SHA-256 unavailable", absent);
        }
        sha256.update(bytes, offset, length);
        return new ContentKey(sha256.digest(), length);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContentKey)) {
            return false;
        }
        ContentKey that = (ContentKey) other;
        // Length is compared too, so keys match only when both the length and the digest are
        // equal.
        return length == that.length && Arrays.equals(digest, that.digest);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public int length() {
        return length;
    }

    public String sha256Hex() {
        char[] text = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            int unsigned = digest[i] & 0xFF;
            // High nibble first, so byte 0xA5 becomes 'a' then '5'.
            text[i * 2] = HEX[unsigned >> 4];
            text[i * 2 + 1] = HEX[unsigned & 0x0F];
        }
        return new String(text);
    }

    @Override
    public String toString() {
        return sha256Hex() + "/" + length;
    }
}

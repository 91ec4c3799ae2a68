package xyz.torravia.multi.link;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import xyz.torravia.multi.control.HostCredentialVault;

/** A device-held Ed25519 key, stored in the host credential vault. */
public final class DeviceKey {

    private static final String ALGORITHM = "Ed25519";

    /** Upper bound for {@link #keyId}. */
    private static final int MAX_KEY_ID = 128;

    /** The fixed DER prefix of an X.509/SubjectPublicKeyInfo Ed25519 public key (RFC 8410). */
    private static final byte[] X509_PREFIX = {
        0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00
    };

    /** A raw Ed25519 public key is 32 bytes. */
    private static final int RAW_KEY_BYTES = 32;

    /** Vault slot for the key's server-assigned id. */
    public static final String VAULT_KEY_ID = "device-key.id";

    /** Vault slot for the private key (PKCS#8 DER, base64url). */
    public static final String VAULT_PRIVATE_KEY = "device-key";

    /** Vault slot for the public key (raw 32 bytes, base64url). */
    public static final String VAULT_PUBLIC_KEY = "device-key.public";

    private final PrivateKey privateKey;
    private final String publicKey;
    private final HostCredentialVault vault;

    /** Server-assigned id of this key; null until bound. */
    private volatile String keyId;

    private DeviceKey(PrivateKey privateKey, String publicKey, HostCredentialVault vault,
                      String keyId) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.vault = vault;
        this.keyId = keyId;
    }

    private static String base64url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The private slot is written before the public one. If the second store fails, only one slot
     * exists, and load then reports the key as damaged. The key id stays null until bindKeyId.
     */
    private static DeviceKey create(HostCredentialVault vault) throws LinkException {
        KeyPair pair;
        try {
            pair = KeyPairGenerator.getInstance(ALGORITHM).generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY,
                    "this runtime cannot create an Ed25519 key");
        }
        byte[] encodedPublic = pair.getPublic().getEncoded();
        // The encoding must be exactly 12 + 32 = 44 bytes, so its last 32 bytes are the raw key.
        // The prefix bytes themselves are not compared.
        if (encodedPublic.length != X509_PREFIX.length + RAW_KEY_BYTES) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY,
                    "unexpected public key encoding");
        }
        String publicKey = base64url(Arrays.copyOfRange(
                encodedPublic, X509_PREFIX.length, encodedPublic.length));

        byte[] encodedPrivate = pair.getPrivate().getEncoded(); // PKCS#8 DER
        try {
            vault.store(VAULT_PRIVATE_KEY, base64url(encodedPrivate));
        } finally {
            // The DER copy is zeroed even when the store throws. The base64url string handed to
            // the vault is not wiped.
            Arrays.fill(encodedPrivate, (byte) 0);
        }
        vault.store(VAULT_PUBLIC_KEY, publicKey);
        return new DeviceKey(pair.getPrivate(), publicKey, vault, null);
    }

    private static LinkException damaged() {
        return new LinkException(LinkException.Kind.DEVICE_KEY, "the stored device key is damaged");
    }

    /** Removes every vault slot this class owns. */
    public static void discard(HostCredentialVault vault) {
        vault.remove(VAULT_PRIVATE_KEY);
        vault.remove(VAULT_PUBLIC_KEY);
        vault.remove(VAULT_KEY_ID);
    }

    /**
     * Loads the stored keypair, or returns null when none exists yet.
     *
     * @throws LinkException when only one of the two slots is present, or the stored key
     *                       cannot be decoded or does not match its public key
     */
    public static DeviceKey load(HostCredentialVault vault) throws LinkException {
        String privateText = vault.load(VAULT_PRIVATE_KEY);
        String publicKey = vault.load(VAULT_PUBLIC_KEY);
        // Both slots absent means no key yet. Exactly one present is reported as damaged and never
        // silently replaced.
        if (privateText == null && publicKey == null) return null;
        if (privateText == null || publicKey == null) throw damaged();
        byte[] encoded = null;
        try {
            encoded = Base64.getUrlDecoder().decode(privateText);
            PrivateKey key = KeyFactory.getInstance(ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(encoded));
            // A stored key id that fails validId loads as null, as if unbound, instead of failing
            // the load.
            DeviceKey loaded = new DeviceKey(key, publicKey, vault, validId(vault.load(VAULT_KEY_ID)));
            // Check that the two slots are a pair by signing and verifying a probe.
            byte[] probe = "nso-device-key-check".getBytes(StandardCharsets.UTF_8);
            if (!verify(publicKey, probe, loaded.signBase64Url(probe))) throw damaged();
            return loaded;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw damaged();
        } finally {
            // The decoded private key bytes are zeroed on every path.
            if (encoded != null) Arrays.fill(encoded, (byte) 0);
        }
    }

    /**
     * Loads the stored keypair, creating and storing a fresh one when none exists yet.
     *
     * @throws LinkException when an existing key exists but is damaged, or this runtime cannot
     *                       create Ed25519 keys at all
     */
    public static DeviceKey loadOrCreate(HostCredentialVault vault) throws LinkException {
        DeviceKey existing = load(vault);
        if (existing != null) return existing;
        return create(vault);
    }

    /**
     * Returns {@code keyId} when it is non-empty, at most {@link #MAX_KEY_ID} characters and
     * only of letters, digits, '-' and '_'; otherwise null.
     */
    public static String validId(String keyId) {
        if (keyId == null || keyId.isEmpty() || keyId.length() > MAX_KEY_ID) return null;
        for (int i = 0; i < keyId.length(); i++) {
            char c = keyId.charAt(i);
            boolean alphabet = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_';
            if (!alphabet) return null;
        }
        return keyId;
    }

    /** Verifies an Ed25519 signature against a raw base64url public key. */
    public static boolean verify(String publicKeyBase64Url, byte[] data, String signatureBase64Url) {
        try {
            byte[] raw = Base64.getUrlDecoder().decode(publicKeyBase64Url);
            if (raw.length != RAW_KEY_BYTES) return false;
            byte[] der = new byte[X509_PREFIX.length + RAW_KEY_BYTES];
            System.arraycopy(X509_PREFIX, 0, der, 0, X509_PREFIX.length);
            System.arraycopy(raw, 0, der, X509_PREFIX.length, RAW_KEY_BYTES);
            PublicKey key = KeyFactory.getInstance(ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(der));
            Signature verifier = Signature.getInstance(ALGORITHM);
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(Base64.getUrlDecoder().decode(signatureBase64Url));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    /** Records the server-assigned key id and persists it. */
    public void bindKeyId(String keyId) {
        String validated = validId(keyId);
        if (validated == null) throw new IllegalArgumentException("malformed device key id");
        vault.store(VAULT_KEY_ID, validated);
        this.keyId = validated;
    }

    public String keyId() {
        return keyId;
    }

    public String publicKey() {
        return publicKey;
    }

    /**
     * A new Signature is made per call, so concurrent calls share no signing state.
     */
    public byte[] sign(byte[] data) throws LinkException {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new LinkException(LinkException.Kind.DEVICE_KEY, "signing failed");
        }
    }

    public String signBase64Url(byte[] data) throws LinkException {
        return base64url(sign(data));
    }

    @Override
    public String toString() {
        // The private key is left out.
        return "DeviceKey[public=" + publicKey + "]";
    }
}

package xyz.torravia.multi.vault;

/** A vault that can say whether this operating system has a key store for it. */
public interface PlatformVaultStatus {
    /**
     * This answers for the operating system, unlike VaultStatus, which answers for this moment.
     */
    boolean supportedPlatform();
}

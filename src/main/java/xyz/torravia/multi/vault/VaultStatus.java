package xyz.torravia.multi.vault;

/** A vault that can say whether it is usable now. */
public interface VaultStatus {
    /**
     * This answers for the current moment; PlatformVaultStatus answers for the operating system.
     */
    boolean available();
}

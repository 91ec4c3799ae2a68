/*
 * Holds the one vault installed for the whole process and maps login names to tokens on top of it.
 * Each name has an entry under "name:" plus the name, holding either the token itself or a
 * positive player id. When it holds an id, the token sits under that id's decimal string.
 * expectPlayer records an id before a token arrives so storeToken files the token under that id,
 * and attachPlayerId moves an existing token under an id later. The token methods synchronize on
 * the class, and each store is checked by reading it back.
 */
package xyz.torravia.multi.vault;

import java.util.HashMap;
import java.util.Map;

import xyz.torravia.multi.control.HostCredentialVault;

/** Process-wide host credential vault policy. */
public final class HostVaults {
    /**
     * volatile so that install, which takes no lock, is seen by all threads.
     */
    private static volatile HostCredentialVault current;
    private static final Map<String, Integer> expectedPlayerIds = new HashMap<>();

    private HostVaults() {}

    public static void install(HostCredentialVault vault) {
        current = vault;
    }

    public static void clear() {
        synchronized (HostVaults.class) {
            current = null;
            expectedPlayerIds.clear();
        }
    }

    public static boolean available() {
        HostCredentialVault vault = current;
        return vault != null && (!(vault instanceof VaultStatus)
                || ((VaultStatus) vault).available());
    }

    public static boolean supportedPlatform() {
        HostCredentialVault vault = current;
        return vault == null || !(vault instanceof PlatformVaultStatus)
                || ((PlatformVaultStatus) vault).supportedPlatform();
    }

    public static HostCredentialVault current() {
        return current;
    }

    public static synchronized void expectPlayer(String authName, int playerId) {
        if (!validIdentity(authName, playerId) || !available()) return;
        expectedPlayerIds.put(authName, playerId);
    }

    public static synchronized boolean storeToken(String authName, String token) {
        HostCredentialVault vault = current;
        if (vault == null || !available() || authName == null || authName.isEmpty()
                || token == null || token.isEmpty()) {
            return false;
        }
        String nameAccount = nameKey(authName);
        Integer expectedPlayerId = expectedPlayerIds.get(authName);
        String accountKey = vault.load(nameAccount);
        // With expectPlayer("alice", 7) pending, storeToken("alice", "t") writes "t" under "7",
        // then writes "7" under "name:alice", and drops the expectation. Without an expectation,
        // an existing id mapping redirects the token to that id's entry; otherwise the token goes
        // into the name entry itself.
        if (expectedPlayerId != null) {
            accountKey = Integer.toString(expectedPlayerId);
        } else if (!isPlayerId(accountKey)) {
            accountKey = nameAccount;
        }
        vault.store(accountKey, token);
        // store returns nothing, so the read-back is the only success check; the expectation is
        // kept if either step fails.
        if (!token.equals(vault.load(accountKey))) return false;
        if (expectedPlayerId != null) {
            vault.store(nameAccount, accountKey);
            if (!accountKey.equals(vault.load(nameAccount))) return false;
            expectedPlayerIds.remove(authName);
        }
        return true;
    }

    public static synchronized void attachPlayerId(String authName, int playerId) {
        HostCredentialVault vault = current;
        if (vault == null || !available() || !validIdentity(authName, playerId)) return;
        String nameAccount = nameKey(authName);
        String mapping = vault.load(nameAccount);
        String numericAccount = Integer.toString(playerId);
        // mapping is either an id, whose entry holds the token, or the token itself. The token is
        // copied under the new id unless the name already points there. The name is repointed only
        // once the copy reads back.
        String numericToken = isPlayerId(mapping) ? vault.load(mapping) : mapping;
        if (numericToken != null && !numericAccount.equals(mapping)) {
            vault.store(numericAccount, numericToken);
            if (!numericToken.equals(vault.load(numericAccount))) return;
        }
        vault.store(nameAccount, numericAccount);
        if (numericAccount.equals(vault.load(nameAccount))) {
            expectedPlayerIds.remove(authName);
        }
    }

    public static synchronized String token(String authName) {
        HostCredentialVault vault = current;
        if (vault == null || !available() || authName == null || authName.isEmpty()) {
            return null;
        }
        String mapping = vault.load(nameKey(authName));
        return isPlayerId(mapping) ? vault.load(mapping) : mapping;
    }

    public static synchronized void eraseToken(String authName) {
        HostCredentialVault vault = current;
        if (vault == null || !available() || authName == null || authName.isEmpty()) return;
        String nameAccount = nameKey(authName);
        String mapping = vault.load(nameAccount);
        vault.remove(nameAccount);
        if (isPlayerId(mapping)) vault.remove(mapping);
        expectedPlayerIds.remove(authName);
    }

    public static String nameKey(String authName) {
        return "name:" + authName;
    }

    private static boolean isPlayerId(String account) {
        if (account == null || account.isEmpty()) return false;
        try {
            // Only positive decimal ints count: "7" is an id, while "0", "-3" and "abc" are not.
            return Integer.parseInt(account) > 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static boolean validIdentity(String authName, int playerId) {
        return authName != null && !authName.isEmpty() && playerId > 0;
    }
}

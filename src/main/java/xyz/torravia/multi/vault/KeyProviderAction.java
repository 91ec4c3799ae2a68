/*
 * Adapts three provider load routines to VaultFileLock.Action, so each can be passed where an
 * action is expected, with kind choosing the routine.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;

public final class KeyProviderAction implements VaultFileLock.Action {
    public final Object owner;
    
    public final int kind;
    
    
    public KeyProviderAction(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    
    @Override
    public final Object run() throws IOException {
        // Kind 0 selects the store reload and kind 1 the keychain routine. Every other value falls
        // to the DPAPI routine. The owner must match the selected type, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return DesktopVaultCredentialStore.reloadStore(((DesktopVaultCredentialStore)this.owner));
            case 1:
                return MacKeychainMasterKey.loadOrCreateKey(((MacKeychainMasterKey)this.owner));
            default:
                return WindowsDpapiMasterKey.loadOrCreateWith(((WindowsDpapiMasterKey)this.owner));
            
        }
    }
}

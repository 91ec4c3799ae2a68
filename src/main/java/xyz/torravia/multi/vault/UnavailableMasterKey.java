/*
 * A master key provider that never yields a key: every loadOrCreate call throws an IOException.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;

final class UnavailableMasterKey implements MasterKeyProvider {
    public UnavailableMasterKey() {}

    @Override
    public byte[] loadOrCreate() throws IOException {
        throw new IOException("no supported operating-system key store");
    }
}

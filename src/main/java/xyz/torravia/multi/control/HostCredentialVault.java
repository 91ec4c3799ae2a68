/*
 * Implementations supply store, load and remove; accountKeys returns an empty list unless
 * overridden, so listing keys is optional.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.List;

/** Stores serialized account secrets by account key. */
public interface HostCredentialVault {
    void store(String slotAccountKey, String serializedSecret);

    String load(String slotAccountKey);

    void remove(String slotAccountKey);

    default List<String> accountKeys() {
        return Collections.emptyList();
    }
}

/*
 * Snapshot of a slot's configuration: a revision number, the source of the values, the values
 * themselves and the set of keys marked as changed. Values and keys are copied into unmodifiable
 * collections on construction.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AutoConfigState {
  private final int slot;
  private final long revision;
  private final ConfigSource source;
  private final Map<String, Object> values;
  private final Set<String> changedKeys;

  public AutoConfigState(
      int slot,
      long revision,
      ConfigSource source,
      Map<String, Object> values,
      Set<String> changedKeys) {
    if (source == null) {
      throw new IllegalArgumentException("source must not be null");
    }
    this.slot = slot;
    this.revision = revision;
    this.source = source;
    // Same copy rules as patches: int arrays are cloned and unsupported value types throw.
    this.values = ConfigValues.immutableCopy(values);
    // Null or empty sets become the shared empty set. Otherwise insertion order is kept.
    this.changedKeys = changedKeys == null || changedKeys.isEmpty()
        ? Collections.<String>emptySet()
        : Collections.unmodifiableSet(new LinkedHashSet<>(changedKeys));
  }

  public Set<String> changedKeys() {
    return changedKeys;
  }

  public long revision() {
    return revision;
  }

  public int slot() {
    return slot;
  }

  public ConfigSource source() {
    return source;
  }

  public Map<String, Object> values() {
    return values;
  }
}

/*
 * Makes unmodifiable copies of config maps. Each key must be non-empty, and each value must be an
 * int array, Boolean, Integer or String; any other value, null included, throws.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class ConfigValues {
  private ConfigValues() {
  }

  private static Object copyValue(String key, Object value) {
    if (value instanceof int[]) {
      // Arrays are mutable, so each is cloned, and the copy does not see later edits to the
      // caller's array.
      return ((int[]) value).clone();
    } else if (value instanceof Boolean || value instanceof Integer) {
      // Boxed wrappers are immutable.
      return value;
    } else if (value instanceof String) {
      // Strings are immutable.
      return value;
    } else {
      // The message names the key and either the value's class or null.
      throw new IllegalArgumentException("unsupported value type for " + key + ": "
          + (value == null ? "null" : value.getClass().getName()));
    }
  }

  public static Map<String, Object> immutableCopy(Map<String, Object> map) {
    // Null and empty input both yield the shared empty map.
    if (map == null || map.isEmpty()) {
      return Collections.<String, Object>emptyMap();
    }
    // Presized so copying does not trigger rehashes
    final Map<String, Object> copy = new LinkedHashMap<>(map.size() * 2);
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      final String key = requireKey(entry.getKey());
      copy.put(key, copyValue(key, entry.getValue()));
    }
    return Collections.unmodifiableMap(copy);
  }

  private static String requireKey(String key) {
    if (key == null || key.isEmpty()) {
      throw new IllegalArgumentException("config key must be non-empty");
    }
    return key;
  }
}

/*
 * Holds a named set of string criteria identified by a required id. The constructor validates and
 * freezes its input, so every accessor later returns fixed values.
 */
package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountFilter {
  private final String id;
  private final String name;
  private final Map<String, String> criteria;

  public AccountFilter(String id, String name, Map<String, String> criteria) {
    if (id == null || id.isEmpty()) {
      throw new IllegalArgumentException("filter id must be non-empty");
    }
    this.id = id;
    // A null name falls back to the id, so name() never returns null.
    this.name = name != null ? name : id;
    if (criteria == null || criteria.isEmpty()) {
      this.criteria = Collections.<String, String>emptyMap();
    } else {
      for (Map.Entry<String, String> e : criteria.entrySet()) {
        if (e.getKey() == null || e.getKey().isEmpty() || e.getValue() == null) {
          throw new IllegalArgumentException("filter criteria need non-empty keys and non-null values");
        }
      }
      // Copies into a LinkedHashMap to keep the caller's iteration order and to separate it from
      // later changes to the caller's map. It then wraps the copy read-only so criteria() can
      // return it directly.
      this.criteria =
          Collections.unmodifiableMap(
              new LinkedHashMap<String, String>(criteria));
    }
  }

  public String id() {
    return this.id;
  }

  public String name() {
    return this.name;
  }

  public Map<String, String> criteria() {
    return this.criteria;
  }
}

/*
 * Immutable filter chip for the controls strip, holding an id, a label, count text and an on flag.
 * Each of the three strings must be non-null, and a null one throws NullPointerException with the
 * field name.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Chip lọc ở dải controls. */
public final class FilterChip {
  public final String id;
  public final String label;
  public final String countText;
  public final boolean on;
  public FilterChip(final String id, final String label, final String countText, final boolean on) {
    Objects.requireNonNull(id, "id");
    this.id = id;
    Objects.requireNonNull(label, "label");
    this.label = label;
    Objects.requireNonNull(countText, "countText");
    this.countText = countText;
    this.on = on;
  }
}

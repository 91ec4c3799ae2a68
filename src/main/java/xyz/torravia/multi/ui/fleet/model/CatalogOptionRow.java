/*
 * Immutable picker option with a numeric id, a name, meta text and a selected flag. Name and meta
 * must be non-null, while id accepts any int.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một dòng trong picker chọn danh mục Tháp. */
public final class CatalogOptionRow {
  public final int id;
  public final String name;
  public final String meta;
  public final boolean selected;

  public CatalogOptionRow(final int id, final String name, final String meta, final boolean selected) {
    this.id = id;
    Objects.requireNonNull(name, "name");
    this.name = name;
    Objects.requireNonNull(meta, "meta");
    this.meta = meta;
    this.selected = selected;
  }
}

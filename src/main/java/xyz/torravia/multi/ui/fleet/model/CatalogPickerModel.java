/*
 * Immutable state of the catalog picker: the catalog kind, the target key being edited, the title
 * and search query, the selected zone, the visible options and the items already selected. All
 * object arguments must be non-null. Both lists are stored through ImmutableLists.copyOf, or as
 * Collections.emptyList() when empty.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Trạng thái hiển thị của picker danh mục. */
public final class CatalogPickerModel {
  public final CatalogPickerKind kind;
  public final String targetKey;
  public final String title;
  public final String query;
  public final int selectedZone;
  public final List<CatalogOptionRow> options;
  public final List<CatalogOptionRow> selectedItems;

  public CatalogPickerModel(final CatalogPickerKind kind, final String targetKey, final String title,
      final String query, final int selectedZone, final List<CatalogOptionRow> options,
      final List<CatalogOptionRow> selectedItems) {
    Objects.requireNonNull(kind, "kind");
    this.kind = kind;
    Objects.requireNonNull(targetKey, "targetKey");
    this.targetKey = targetKey;
    Objects.requireNonNull(title, "title");
    this.title = title;
    Objects.requireNonNull(query, "query");
    this.query = query;
    // selectedZone is stored without a range check.
    this.selectedZone = selectedZone;
    Objects.requireNonNull(options, "options");
    this.options = options.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(options);
    Objects.requireNonNull(selectedItems, "selectedItems");
    this.selectedItems = selectedItems.isEmpty() ? Collections.emptyList()
        : ImmutableLists.copyOf(selectedItems);
  }
}

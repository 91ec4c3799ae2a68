package xyz.torravia.multi.ui.fleet.model;

/** Loại picker danh mục được mở từ Tháp. */
public enum CatalogPickerKind {
  /**
   * CatalogPickerModel requires a kind, and there is no NONE value.
   */
  LOOT_ITEMS, SELL_DROP_ITEMS, DROP_TRASH_ITEMS, TARGET_MOB, ANCHOR_MAP
}

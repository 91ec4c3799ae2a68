package xyz.torravia.multi.ui.fleet.model;

/** Kiểu control của một field cấu hình. */
public enum FieldKind {
  /**
   * There is no fallback or NONE value, so each field needs one of these kinds.
   */
  SWITCH,
  NUMBER,
  PERCENT,
  TIME,
  CHOICE,
  ITEM_LIST,
  MOB_ID,
  ANCHOR
}

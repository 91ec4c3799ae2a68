package xyz.torravia.multi.ui.fleet.model;

/** Nhóm field cấu hình. */
public enum FieldSection {
  /**
   * There is no catch-all value, so each field needs one of these six sections.
   */
  VITAL, LOOT, HUNT, SKILL, DAILY, SESSION
}

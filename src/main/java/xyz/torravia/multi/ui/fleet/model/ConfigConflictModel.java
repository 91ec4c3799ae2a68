/*
 * Immutable data for a dialog comparing the local configuration text with another one, with labels
 * for keeping the local version or taking the other. All five strings are required: the
 * constructor checks them in parameter order and throws NullPointerException naming the first null
 * one.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** So cấu hình của mình với cấu hình khác. */
public final class ConfigConflictModel {
  public final String title;
  public final String mineText;
  public final String theirsText;
  public final String keepMineLabel;
  public final String takeTheirsLabel;
  public ConfigConflictModel(final String title, final String mineText, final String theirsText,
      final String keepMineLabel, final String takeTheirsLabel) {
    Objects.requireNonNull(title, "title");
    this.title = title;
    Objects.requireNonNull(mineText, "mineText");
    this.mineText = mineText;
    Objects.requireNonNull(theirsText, "theirsText");
    this.theirsText = theirsText;
    Objects.requireNonNull(keepMineLabel, "keepMineLabel");
    this.keepMineLabel = keepMineLabel;
    Objects.requireNonNull(takeTheirsLabel, "takeTheirsLabel");
    this.takeTheirsLabel = takeTheirsLabel;
  }
}

/*
 * Immutable card describing one account problem: the account, its location text, a tone, a title
 * and detail, and one AccountAction with its button label. The constructor throws
 * NullPointerException naming the field for any null argument except ownerText, which may be null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Thẻ lỗi tài khoản. */
public final class AccountIssue {
  public final String accountId;
  /** Tên hiển thị. */
  public final String name;
  /** Vị trí trên web. */
  public final String whereText;
  public final FleetTone tone;
  /** Tiêu đề lỗi. */
  public final String title;
  public final String detail;
  public final String ownerText;
  /**
   * NONE is a real enum value standing for no action, while null is rejected.
   */
  public final AccountAction action;
  public final String actionLabel;
  public AccountIssue(final String accountId, final String name, final String whereText, final FleetTone tone,
      final String title, final String detail, final String ownerText, final AccountAction action,
      final String actionLabel) {
    Objects.requireNonNull(accountId, "accountId");
    this.accountId = accountId;
    Objects.requireNonNull(name, "name");
    this.name = name;
    Objects.requireNonNull(whereText, "whereText");
    this.whereText = whereText;
    Objects.requireNonNull(tone, "tone");
    this.tone = tone;
    Objects.requireNonNull(title, "title");
    this.title = title;
    Objects.requireNonNull(detail, "detail");
    this.detail = detail;
    this.ownerText = ownerText;
    Objects.requireNonNull(action, "action");
    this.action = action;
    Objects.requireNonNull(actionLabel, "actionLabel");
    this.actionLabel = actionLabel;
  }
}

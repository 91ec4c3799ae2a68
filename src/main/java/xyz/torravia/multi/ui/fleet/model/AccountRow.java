/*
 * Immutable row of the all-accounts table, holding preformatted display strings for name, login,
 * level, pool, slot and state, plus a state tone and one login action with its label. Every field
 * is required: the constructor checks arguments in parameter order and throws NullPointerException
 * naming the first null one.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một dòng của bảng toàn bộ tài khoản. */
public final class AccountRow {
  public final String accountId;
  public final String name;
  public final String loginName;
  public final String levelText;
  public final String poolText;
  public final String slotText;
  public final String stateText;
  public final FleetTone stateTone;
  /**
   * The button for this row; AccountLoginAction.NONE, not null, means no button action.
   */
  public final AccountLoginAction action;
  public final String actionLabel;
  public AccountRow(final String accountId, final String name, final String loginName, final String levelText,
      final String poolText, final String slotText, final String stateText, final FleetTone stateTone,
		  final AccountLoginAction action, final String actionLabel) {
    Objects.requireNonNull(accountId, "accountId");
    this.accountId = accountId;
    Objects.requireNonNull(name, "name");
    this.name = name;
    Objects.requireNonNull(loginName, "loginName");
    this.loginName = loginName;
    Objects.requireNonNull(levelText, "levelText");
    this.levelText = levelText;
    Objects.requireNonNull(poolText, "poolText");
    this.poolText = poolText;
    Objects.requireNonNull(slotText, "slotText");
    this.slotText = slotText;
    Objects.requireNonNull(stateText, "stateText");
    this.stateText = stateText;
    Objects.requireNonNull(stateTone, "stateTone");
    this.stateTone = stateTone;
    Objects.requireNonNull(action, "action");
    this.action = action;
    Objects.requireNonNull(actionLabel, "actionLabel");
    this.actionLabel = actionLabel;
  }
}

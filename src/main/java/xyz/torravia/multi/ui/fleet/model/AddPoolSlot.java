/*
 * Immutable data for one slot button used when assigning accounts to a pool: role text, account
 * id, name and detail. All four are required, and a null argument throws NullPointerException
 * carrying the parameter name.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một nút slot khi gán tài khoản cho pool. */
public final class AddPoolSlot {
  public final String roleText;
  public final String accountId;
  public final String name;
  public final String detail;
  public AddPoolSlot(final String roleText, final String accountId, final String name,
      final String detail) {
    Objects.requireNonNull(roleText, "roleText");
    this.roleText = roleText;
    Objects.requireNonNull(accountId, "accountId");
    this.accountId = accountId;
    Objects.requireNonNull(name, "name");
    this.name = name;
    Objects.requireNonNull(detail, "detail");
    this.detail = detail;
  }
}

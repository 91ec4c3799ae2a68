/*
 * Immutable inventory row for one runner account, with id, name, tone and the used and capacity
 * counts. Id, name and tone must be non-null. The counts are stored unchecked, so used may exceed
 * capacity and either may be negative.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một dòng thanh hành trang runner. */
public final class BagRow {
  public final String accountId;
  public final String name;
  public final int used;
  public final int capacity;
  public final FleetTone tone;
  public BagRow(final String accountId, final String name, final int used, final int capacity,
      final FleetTone tone) {
    Objects.requireNonNull(accountId, "accountId");
    this.accountId = accountId;
    Objects.requireNonNull(name, "name");
    this.name = name;
    this.used = used;
    this.capacity = capacity;
    Objects.requireNonNull(tone, "tone");
    this.tone = tone;
  }
}

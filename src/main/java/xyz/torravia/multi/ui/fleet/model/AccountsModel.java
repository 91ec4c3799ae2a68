/*
 * Immutable snapshot of everything the accounts screen shows, tagged with a revision number. Every
 * list argument must be non-null and is stored through ImmutableLists.copyOf, or as
 * Collections.emptyList() when it is empty. Required strings are null-checked, while issuesOkText,
 * webAccountText and lastLinkText may be null. The shorter constructor builds a model with no
 * account rows.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Toàn bộ dữ liệu hiển thị của tháp. */
public final class AccountsModel {
  /**
   * Any long is accepted here, including negative values.
   */
  public final long revision;
  public final int accountCount;     // tổng số tài khoản, không âm
  public final String meta;
  public final List<Kpi> kpis;
  public final List<FilterChip> filters;
  public final List<AccountIssue> issues;
  public final String issuesOkText;  // có thể null
  public final List<AccountRow> accounts;
  public final String pageText;
  public final List<PoolLoginRow> pools;
  public final String webAccountText;
  public final List<String> webLines;
  public final String deviceText;
  /** Dòng liên kết gần nhất, hoặc null. */
  public final String lastLinkText;

  public AccountsModel(final long revision, final int accountCount, final String meta, final List<Kpi> kpis,
      final List<FilterChip> filters, final List<AccountIssue> issues, final String issuesOkText,
      final List<AccountRow> accounts, final String pageText, final List<PoolLoginRow> pools,
      final String webAccountText, final List<String> webLines, final String deviceText,
      final String lastLinkText) {
    // Checked before any other argument, so a negative count fails with IllegalArgumentException
    // even when other arguments are null.
    if (accountCount < 0) throw new IllegalArgumentException("accountCount must not be negative");
    this.revision = revision;
    this.accountCount = accountCount;
    Objects.requireNonNull(meta, "meta");
    this.meta = meta;
    Objects.requireNonNull(kpis, "kpis");
    // An empty input is replaced by Collections.emptyList(), which rejects modification.
    this.kpis = kpis.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(kpis);
    Objects.requireNonNull(filters, "filters");
    this.filters = filters.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(filters);
    Objects.requireNonNull(issues, "issues");
    this.issues = issues.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(issues);
    this.issuesOkText = issuesOkText;
    Objects.requireNonNull(accounts, "accounts");
    this.accounts = accounts.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(accounts);
    Objects.requireNonNull(pageText, "pageText");
    this.pageText = pageText;
    Objects.requireNonNull(pools, "pools");
    this.pools = pools.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(pools);
    // webAccountText has no null check, unlike deviceText.
    this.webAccountText = webAccountText;
    Objects.requireNonNull(webLines, "webLines");
    this.webLines = webLines.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(webLines);
    Objects.requireNonNull(deviceText, "deviceText");
    this.deviceText = deviceText;
    this.lastLinkText = lastLinkText;
  }

  public AccountsModel(final long revision, final int accountCount, final String meta, final List<Kpi> kpis,
      final List<FilterChip> filters, final List<AccountIssue> issues, final List<PoolLoginRow> pools,
      final String webAccountText, final List<String> webLines, final String deviceText,
      final String lastLinkText) {
    // Fills in the table fields for a model without an account table: issuesOkText null, accounts
    // empty and pageText "".
    this(revision, accountCount, meta, kpis, filters, issues, null, Collections.emptyList(), "", pools,
        webAccountText, webLines, deviceText, lastLinkText);
  }
}

/*
 * Immutable top-level model for the fleet overview screen, combining KPIs, an optional incident,
 * filter chips, group sections and the analytics snapshot. The full constructor flattens the pools
 * of every group into allPools in order, then resolves the selected pool id against that list and
 * normalizes the chart metric. As a result, the stored selection is the id of a pool in allPools,
 * or null when there are no pools. The short constructor starts with the first pool, the yen
 * metric and OverviewAnalyticsModel.EMPTY.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class OverviewModel {

    public final long revision;
    public final String title;
    public final String meta;
    public final List<Kpi> kpis;
    public final Incident incident;
    public final List<FilterChip> filters;
    public final List<GroupSection> groups;
    public final List<PoolCard> allPools;
    public final String selectedOverviewPoolId;
    public final String activeChartMetric;
    public final OverviewAnalyticsModel analytics;

    /**
     * firstPoolId runs on the raw groups argument, so a null groups returns null there and then
     * fails the requireNonNull in the full constructor.
     */
    public OverviewModel(long revision,
                         String title,
                         String meta,
                         List<Kpi> kpis,
                         Incident incident,
                         List<FilterChip> filters,
                         List<GroupSection> groups) {
        this(revision, title, meta, kpis, incident, filters, groups,
                firstPoolId(groups), "yen", OverviewAnalyticsModel.EMPTY);
    }

    /**
     * Skips null groups and groups with null or empty pool lists, and returns the id of the first
     * pool in the first group that has one. Null groups give null.
     */
    private static String firstPoolId(List<GroupSection> groups) {
        if (groups == null) return null;
        for (int i = 0; i < groups.size(); i++) {
            GroupSection g = groups.get(i);
            if (g == null || g.pools == null || g.pools.isEmpty()) continue;
            return g.pools.get(0).id;
        }
        return null;
    }

    /**
     * Matching ignores case, so "LOOT" becomes "loot", and null or any other value becomes "yen",
     * the same keys the analytics lookups accept.
     */
    private static String normalizeMetric(String metric) {
        if ("exp".equalsIgnoreCase(metric)) return "exp";
        if ("loot".equalsIgnoreCase(metric)) return "loot";
        return "yen";
    }

    /**
     * An exact match is tried before a case-insensitive one, so with pools "P2" and "p2" a
     * preferred "p2" picks "p2". The pool's own id spelling is returned. A null, empty or
     * unmatched preference falls back to the first pool, and no pools gives null.
     */
    private static String resolvePoolId(String preferredId, List<PoolCard> pools) {
        if (pools == null || pools.isEmpty()) {
            return null;
        }
        if (preferredId != null && !preferredId.isEmpty()) {
            for (int i = 0; i < pools.size(); i++) {
                if (preferredId.equals(pools.get(i).id)) {
                    return pools.get(i).id;
                }
            }
            for (int i = 0; i < pools.size(); i++) {
                if (preferredId.equalsIgnoreCase(pools.get(i).id)) {
                    return pools.get(i).id;
                }
            }
        }
        return pools.get(0).id;
    }

    /**
     * Searches allPools for the resolved id with an exact match and falls back to the first pool.
     * It returns null only when there are no pools.
     */
    public PoolCard selectedPool() {
        if (allPools.isEmpty()) {
            return null;
        }
        if (selectedOverviewPoolId != null) {
            for (int i = 0; i < allPools.size(); i++) {
                PoolCard pool = allPools.get(i);
                if (selectedOverviewPoolId.equals(pool.id)) {
                    return pool;
                }
            }
        }
        return allPools.get(0);
    }

    public OverviewModel(long revision,
                         String title,
                         String meta,
                         List<Kpi> kpis,
                         Incident incident,
                         List<FilterChip> filters,
                         List<GroupSection> groups,
                         String selectedOverviewPoolId,
                         String activeChartMetric,
                         OverviewAnalyticsModel analytics) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.meta = Objects.requireNonNull(meta, "meta");
        // A null list throws NullPointerException, and an empty one is replaced by the shared
        // empty list.
        this.kpis = Objects.requireNonNull(kpis, "kpis").isEmpty()
                ? java.util.Collections.<Kpi>emptyList()
                : ImmutableLists.copyOf(kpis);
        // The incident may be null.
        this.incident = incident;
        this.filters = Objects.requireNonNull(filters, "filters").isEmpty()
                ? java.util.Collections.<FilterChip>emptyList()
                : ImmutableLists.copyOf(filters);
        this.groups = Objects.requireNonNull(groups, "groups").isEmpty()
                ? java.util.Collections.<GroupSection>emptyList()
                : ImmutableLists.copyOf(groups);
        // Flattening follows group order and then pool order, skips null groups and null pool
        // lists, and keeps duplicate pools.
        java.util.ArrayList<PoolCard> pools = new java.util.ArrayList<PoolCard>();
        for (int g = 0; g < this.groups.size(); g++) {
            GroupSection group = this.groups.get(g);
            if (group != null && group.pools != null) {
                pools.addAll(group.pools);
            }
        }
        this.allPools = pools.isEmpty()
                ? java.util.Collections.<PoolCard>emptyList()
                : java.util.Collections.unmodifiableList(pools);
        // This must run after allPools is built, because the preferred id is resolved against it.
        this.selectedOverviewPoolId = resolvePoolId(selectedOverviewPoolId, this.allPools);
        this.activeChartMetric = normalizeMetric(activeChartMetric);
        // A null analytics argument becomes EMPTY, so readers never see null.
        this.analytics = analytics != null ? analytics : OverviewAnalyticsModel.EMPTY;
    }
}

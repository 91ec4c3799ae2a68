/*
 * The loot statistics panel: an updated-at label plus four lists of filter chips, loot rows, chart
 * bars and bags. All five arguments are required.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class LootStatsModel {
    public final String updatedText;
    public final List<FilterChip> filters;
    public final List<LootRow> rows;
    public final List<LootBar> bars;
    public final List<BagRow> bags;

    public LootStatsModel(String updatedText, List<FilterChip> filters, List<LootRow> rows,
                          List<LootBar> bars, List<BagRow> bags) {
        this.updatedText = Objects.requireNonNull(updatedText, "updatedText");
        Objects.requireNonNull(filters, "filters");
        // Each of the four lists follows the same rule: null throws, empty stores the shared
        // Collections.emptyList(), and anything else goes through ImmutableLists.copyOf.
        this.filters = filters.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(filters);
        Objects.requireNonNull(rows, "rows");
        this.rows = rows.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(rows);
        Objects.requireNonNull(bars, "bars");
        this.bars = bars.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(bars);
        Objects.requireNonNull(bags, "bags");
        this.bags = bags.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(bags);
    }
}

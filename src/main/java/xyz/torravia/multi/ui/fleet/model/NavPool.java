/*
 * A single pool entry in the navigation, with an id, a label, online text, a tone, per-hour text
 * and a spark series of integers. The shorter constructor fills in an empty per-hour text and an
 * empty spark list.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class NavPool {
    public final String id;
    public final String label;
    public final String onlineText;
    public final FleetTone tone;
    public final String yenPerHourText;
    /**
     * spark values are kept in list order and are not range-checked; null elements are not
     * rejected here.
     */
    public final List<Integer> spark;

    public NavPool(String id, String label, String onlineText, FleetTone tone,
                   String yenPerHourText, List<Integer> spark) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        this.onlineText = Objects.requireNonNull(onlineText, "onlineText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.yenPerHourText = Objects.requireNonNull(yenPerHourText, "yenPerHourText");
        Objects.requireNonNull(spark, "spark");
        // Empty spark lists map to the shared Collections.emptyList(), which is the same list the
        // four-argument form passes in.
        this.spark = spark.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(spark);
    }

    public NavPool(String id, String label, String onlineText, FleetTone tone) {
        // The four-argument form gives "" as the per-hour text and no spark points.
        this(id, label, onlineText, tone, "", Collections.emptyList());
    }
}

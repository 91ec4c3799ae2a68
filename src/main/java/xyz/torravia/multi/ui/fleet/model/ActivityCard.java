/*
 * Immutable activity card holding the current and next text, a list of TimelineBlock entries and
 * nowMinute. Both texts and the list must be non-null; an empty list becomes
 * Collections.emptyList(), and any other list goes through ImmutableLists.copyOf.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Thẻ hoạt động. */
public final class ActivityCard {
  public final String nowText;
  public final String nextText;
  public final List<TimelineBlock> blocks;
  public final int nowMinute;
  public ActivityCard(final String nowText, final String nextText,
      final List<TimelineBlock> blocks, final int nowMinute) {
    Objects.requireNonNull(nowText, "nowText");
    this.nowText = nowText;
    Objects.requireNonNull(nextText, "nextText");
    this.nextText = nextText;
    Objects.requireNonNull(blocks, "blocks");
    this
        .blocks = blocks.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(blocks);
    // nowMinute is stored without a range check.
    this.nowMinute = nowMinute;
  }
}

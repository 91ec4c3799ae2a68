package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/**
 * Màn hình một pool: các ô stage, nhân vật chính (hero), chat và hoạt động. A solo screen
 * shows one account that is in no pool and keeps poolId empty. heroSlot is the 1-based slot of the
 * focused tile, or 0 when no tile is focused.
 */
public final class PoolScreenModel {
    public final long revision;
    public final String poolId;
    public final String title;
    public final boolean solo;
    public final boolean paused;
    public final int heroSlot;
    public final HandoverMode handover;
    public final List<StageTile> tiles;
    /** null without a hero. */
    public final HeroPanel hero;
    public final ChatModel chat;
    public final ActivityCard activity;

    public PoolScreenModel(long revision, String poolId, String title, boolean solo, boolean paused, int heroSlot,
                           HandoverMode handover, List<StageTile> tiles, HeroPanel hero, ChatModel chat,
                           ActivityCard activity) {
        this.revision = revision;
        this.poolId = Objects.requireNonNull(poolId, "poolId");
        this.title = Objects.requireNonNull(title, "title");
        this.solo = solo;
        this.paused = paused;
        this.heroSlot = heroSlot;
        this.handover = Objects.requireNonNull(handover, "handover");
        this.tiles = Objects.requireNonNull(tiles, "tiles").isEmpty()
                ? Collections.<StageTile>emptyList() : ImmutableLists.copyOf(tiles);
        this.hero = hero;
        this.chat = Objects.requireNonNull(chat, "chat");
        this.activity = Objects.requireNonNull(activity, "activity");
    }
}

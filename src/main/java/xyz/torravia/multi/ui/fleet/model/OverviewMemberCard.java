/*
 * Immutable display data for one fleet member slot on the overview. The constructor rejects null
 * texts and a null tone, clamps the numeric fields into display ranges, and precomputes the title
 * and bag text from the clamped values. emptySlot builds a placeholder card marked empty for an
 * unassigned position.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class OverviewMemberCard {
    public final int slot;
    public final String accountId;
    public final String characterName;
    public final String className;
    public final int level;
    public final String roleLabel;
    public final boolean lead;
    public final FleetTone tone;
    public final int hpPercent;
    public final int mpPercent;
    public final boolean hasFoodBuff;
    public final int bagCapacity;
    public final int bagUsed;
    public final String rateText;
    public final String jobAndZoneText;
    public final String dailyQuestText;
    public final boolean empty;

    // Display strings, precomputed in the constructor.
    public final String displayTitle;
    public final String displayBagText;

    /**
     * The parameters take bagUsed before bagCapacity, the reverse of the field order, so
     * positional callers must keep that order.
     */
    public OverviewMemberCard(int slot,
                              String accountId,
                              String characterName,
                              String className,
                              int level,
                              String roleLabel,
                              boolean lead,
                              FleetTone tone,
                              int hpPercent,
                              int mpPercent,
                              boolean hasFoodBuff,
                              int bagUsed,
                              int bagCapacity,
                              String rateText,
                              String jobAndZoneText,
                              String dailyQuestText,
                              boolean empty) {
        this.slot = slot;
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.characterName = Objects.requireNonNull(characterName, "characterName");
        this.className = Objects.requireNonNull(className, "className");
        this.level = Math.max(0, level);
        this.roleLabel = Objects.requireNonNull(roleLabel, "roleLabel");
        this.lead = lead;
        this.tone = Objects.requireNonNull(tone, "tone");
        // HP and MP are clamped to 0..100, e.g. 130 is stored as 100 and -5 as 0.
        this.hpPercent = Math.max(0, Math.min(100, hpPercent));
        this.mpPercent = Math.max(0, Math.min(100, mpPercent));
        this.hasFoodBuff = hasFoodBuff;
        // Capacity is set first because bagUsed is clamped against the stored capacity. For
        // example, used 50 with capacity 42 stores 42/42, and capacity 0 becomes 1.
        this.bagCapacity = Math.max(1, bagCapacity);
        this.bagUsed = Math.max(0, Math.min(this.bagCapacity, bagUsed));
        this.rateText = Objects.requireNonNull(rateText, "rateText");
        this.jobAndZoneText = Objects.requireNonNull(jobAndZoneText, "jobAndZoneText");
        this.dailyQuestText = Objects.requireNonNull(dailyQuestText, "dailyQuestText");
        this.empty = empty;

        // Slot 0 or less drops the "#n " prefix and level 0 drops the level part. Slot 3, name
        // "Name" and level 15 give "#3 Name · Lv.15".
        this.displayTitle = (slot > 0 ? "#" + slot + " " : "") + characterName
                + (this.level > 0 ? " · Lv." + this.level : "");
        this.displayBagText = "Túi " + this.bagUsed + "/" + this.bagCapacity;
    }

    /**
     * index is zero-based and shown as index + 1. The account id is "empty-" + poolId + "-" +
     * index, with "P" when poolId is null. Slot 0 and level 0 make displayTitle just the slot
     * label, and bag 0 of 42 gives "Túi 0/42".
     */
    public static OverviewMemberCard emptySlot(String poolId, int index) {
        return new OverviewMemberCard(
                0,
                "empty-" + (poolId != null ? poolId : "P") + "-" + index,
                "Ô trống #" + (index + 1),
                "—",
                0,
                "Chưa gán",
                false,
                FleetTone.IDLE,
                0,
                0,
                false,
                0,
                42,
                "—",
                "Bấm để mở Đội hình & gán nhân vật",
                "0/20",
                true
        );
    }
}

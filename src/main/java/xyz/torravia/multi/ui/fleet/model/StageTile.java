/*
 * Describes one stage tile for an account in a slot: role badge, lead flag, name, caption, zone
 * text, tone and HP/MP percentages.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một ô stage. */
public final class StageTile {
    public final String accountId;
    public final int slot;
    public final String roleBadge;
    public final boolean lead;
    public final String name;
    public final String caption;
    public final String zoneText;
    public final FleetTone tone;
    public final int hpPercent;
    public final int mpPercent;

    public StageTile(
            String accountId,
            int slot,
            String roleBadge,
            boolean lead,
            String name,
            String caption,
            String zoneText,
            FleetTone tone,
            int hpPercent,
            int mpPercent) {
        // Account id, role badge, name and tone are required. Caption and zone text are stored
        // unchecked and may be null.
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.slot = slot;
        this.roleBadge = Objects.requireNonNull(roleBadge, "roleBadge");
        this.lead = lead;
        this.name = Objects.requireNonNull(name, "name");
        this.caption = caption;
        this.zoneText = zoneText;
        this.tone = Objects.requireNonNull(tone, "tone");
        // Percentages are stored without clamping, so values outside 0–100 reach the view
        // unchanged.
        this.hpPercent = hpPercent;
        this.mpPercent = mpPercent;
    }
}

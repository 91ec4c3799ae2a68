/*
 * One account's line in the link dialog, with its login state, tone, slot text and pool text.
 * Every string field is required.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class LinkAccountRow {
    public final String name;
    public final String loginText;
    public final FleetTone tone;
    public final String slotText;
    public final boolean hasSlot;
    public final String poolText;

    public LinkAccountRow(String name, String loginText, FleetTone tone, String slotText,
                          boolean hasSlot, String poolText) {
        this.name = Objects.requireNonNull(name, "name");
        this.loginText = Objects.requireNonNull(loginText, "loginText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.slotText = Objects.requireNonNull(slotText, "slotText");
        // hasSlot is stored separately from slotText, so the constructor does not check that the
        // two agree.
        this.hasSlot = hasSlot;
        this.poolText = Objects.requireNonNull(poolText, "poolText");
    }
}

package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một khối trên dòng thời gian hoạt động, tính bằng phút từ nửa đêm. */
public final class TimelineBlock {
    public final int startMinute;
    public final int endMinute;
    public final String label;
    public final FleetTone tone;

    public TimelineBlock(int startMinute, int endMinute, String label, FleetTone tone) {
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.label = Objects.requireNonNull(label, "label");
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}

/*
 * One log line, with a time, a tone, a message and an optional origin.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class LogRow {
    public final String time;
    public final FleetTone tone;
    public final String text;
    public final String originText;

    public LogRow(String time, FleetTone tone, String text, String originText) {
        this.time = Objects.requireNonNull(time, "time");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.text = Objects.requireNonNull(text, "text");
        // originText is the only unchecked field, so a log line may have no origin.
        this.originText = originText;
    }
}

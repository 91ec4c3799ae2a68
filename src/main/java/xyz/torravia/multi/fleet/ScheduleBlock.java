package xyz.torravia.multi.fleet;

import xyz.torravia.ui.first.view.ImmutableLists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One scheduled window of the day: a {@code [start, end)} minute range (wrapping past
 * midnight when {@code start > end}), the config values it applies, the commands run when
 * it starts and ends, and an optional profile id.
 */
public final class ScheduleBlock
{
    /** Minutes in a day; the clock wraps, so start == end is ambiguous and rejected. */
    public static final int MINUTES_PER_DAY = 1440;

    private final String id;

    private final String label;

    private final int startMinute;
    private final int endMinute;

    /** This block's config values, copied through {@link ConfigMaps#copy}. */
    private final Map<String, Object> values;

    private final List<ScheduleCommand> onStart;

    private final List<ScheduleCommand> onEnd;

    /** Profile id of this block, or {@code null} when none is set. */
    private final String profileId;

    /**
     * Constructor without a profile id.
     *
     * @param start       first minute of the window, {@code 0..1439}
     * @param end         first minute AFTER the window (exclusive), {@code 0..1439}; a
     *                    window that crosses midnight is {@code start > end}
     * @param startCommands commands run when the block starts; {@code null} = none
     * @param endCommands   commands run when the block ends; {@code null} = none
     * @throws IllegalArgumentException on a blank id, a minute out of range or a
     *                                  zero-length window
     */
    public ScheduleBlock(String id, String label, int start, int end,
                         Map<String, Object> values,
                         List<ScheduleCommand> startCommands, List<ScheduleCommand> endCommands)
    {
        this(id, label, start, end, values, startCommands, endCommands, null);
    }

    /**
     * Full constructor with the block's profile id ({@link #profileId()});
     * {@code null}/empty = no profile.
     */
    public ScheduleBlock(String id, String label, int start, int end,
                         Map<String, Object> values,
                         List<ScheduleCommand> startCommands, List<ScheduleCommand> endCommands,
                         String profileId)
    {
        if (id == null || id.isEmpty())
        {
            throw new IllegalArgumentException("block id must be non-empty");
        }
        // end can never be 1440. A block ending at midnight uses end 0: start 1320 and end 0 is
        // active from 22:00 up to 24:00.
        if (start < 0 || start >= MINUTES_PER_DAY || end < 0 || end >= MINUTES_PER_DAY)
        {
            throw new IllegalArgumentException(
                "minutes must be 0..1439: " + start + ", " + end);
        }
        // With start == end, activeAt would take the wrapping branch and be true all day, so such
        // a block is rejected.
        if (start == end)
        {
            throw new IllegalArgumentException(
                "a block cannot start and end at the same minute: " + id);
        }
        this.id = id;
        // A null label is stored as "", which keeps label() non-null.
        this.label = label == null ? "" : label;
        this.startMinute = start;
        this.endMinute = end;
        this.values = ConfigMaps.copy(values);
        // Null or empty command lists collapse to the shared immutable empty list.
        this.onStart = startCommands == null || startCommands.isEmpty()
            ? Collections.<ScheduleCommand>emptyList()
            : ImmutableLists.copyOf(startCommands);
        this.onEnd = endCommands == null || endCommands.isEmpty()
            ? Collections.<ScheduleCommand>emptyList()
            : ImmutableLists.copyOf(endCommands);
        // An empty profile id becomes null, so null is the only "no profile" value.
        this.profileId = profileId == null || profileId.isEmpty() ? null : profileId;
    }

    /** @return {@code true} when {@code minuteOfDay} falls inside {@code [start, end)},
     *          wrapping past midnight for windows that cross it. */
    public boolean activeAt(int minuteOfDay)
    {
        // Non-wrapping example: 480..1020 covers 08:00 up to 16:59, and 1020 itself is not active.
        // Wrapping example: 1380..360 is active at 1400 and at 100, but not at 360 or 720.
        return startMinute < endMinute
            ? minuteOfDay >= startMinute && minuteOfDay < endMinute
            : minuteOfDay >= startMinute || minuteOfDay < endMinute;
    }

    /** @return first minute after the window (exclusive), in {@code 0..1439}. */
    public int endMinute()
    {
        return endMinute;
    }

    /** @return block id, unique within its schedule. */
    public String id()
    {
        return id;
    }

    /** @return operator-visible block label; never {@code null}. */
    public String label()
    {
        return label;
    }

    /** @return commands run when the block ends; immutable, possibly empty. */
    public List<ScheduleCommand> onEnd()
    {
        return onEnd;
    }

    /** @return commands run when the block starts; immutable, possibly empty. */
    public List<ScheduleCommand> onStart()
    {
        return onStart;
    }

    /** @return profile id of this block, or {@code null} when unspecified. */
    public String profileId()
    {
        return profileId;
    }

    /** @return first minute of the window, in {@code 0..1439}. */
    public int startMinute()
    {
        return startMinute;
    }

    /** Config values of this block. */
    public Map<String, Object> values()
    {
        return values;
    }
}

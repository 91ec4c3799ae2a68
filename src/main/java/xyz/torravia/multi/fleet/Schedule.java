package xyz.torravia.multi.fleet;

import xyz.torravia.ui.first.view.ImmutableLists;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The daily schedule of a group of actors: an ordered list of {@link ScheduleBlock}s on a
 * minute-of-day clock. Block ids are unique within a schedule; an empty schedule is off.
 *
 * <p>Also holds the {@code HH:mm} &harr; minute-of-day helpers.
 */
public final class Schedule
{
    /** The empty schedule. */
    public static final Schedule EMPTY = new Schedule(Collections.<ScheduleBlock>emptyList());

    private final List<ScheduleBlock> blocks;

    /**
     * @param blocks ordered block list, copied immutable; {@code null} or empty = OFF.
     * @throws IllegalArgumentException on two blocks sharing an id.
     */
    public Schedule(List<ScheduleBlock> blocks)
    {
        // Null or empty becomes the shared empty list; the duplicate check only runs for non-empty
        // input.
        if (blocks == null || blocks.isEmpty())
        {
            this.blocks = Collections.emptyList();
            return;
        }
        HashSet<String> seen = new HashSet<>();
        for (ScheduleBlock b : blocks)
        {
            // HashSet.add returns false for an id already seen, so the first repeated id is
            // reported.
            if (!seen.add(b.id()))
            {
                throw new IllegalArgumentException(
                    "duplicate block id in schedule: " + b.id());
            }
        }
        this.blocks = ImmutableLists.copyOf(blocks);
    }

    private static int digits(char hi, char lo)
    {
        // Any non-digit gives -1, which parseMinutes then rejects as out of range.
        if (hi < '0' || hi > '9' || lo < '0' || lo > '9')
        {
            return -1;
        }
        return (hi - '0') * 10 + (lo - '0');
    }

    /**
     * Minute-of-day &rarr; {@code HH:mm}; values outside {@code 0..1439} wrap around the day.
     */
    public static String formatMinutes(int minutes)
    {
        // The double modulo also wraps negative values: -1 becomes 1439 ("23:59"), and 1440
        // becomes 0 ("00:00").
        int m = (minutes % ScheduleBlock.MINUTES_PER_DAY + ScheduleBlock.MINUTES_PER_DAY)
            % ScheduleBlock.MINUTES_PER_DAY;
        // The four digits are hour tens, hour units, minute tens and minute units. Example: 754
        // gives 1, 2, 3, 4, which is "12:34".
        return new StringBuilder(5)
            .append((char) ('0' + m / 600))
            .append((char) ('0' + m / 60 % 10))
            .append(':')
            .append((char) ('0' + m % 60 / 10))
            .append((char) ('0' + m % 10))
            .toString();
    }

    /** @return minute of day of {@code epochMs} in {@code zone}. */
    public static int minuteOfDay(long epochMs, ZoneId zone)
    {
        ZonedDateTime time = Instant.ofEpochMilli(epochMs).atZone(zone);
        // Seconds and milliseconds are dropped; the result is always in 0..1439.
        return time.getHour() * 60 + time.getMinute();
    }

    /**
     * {@code HH:mm} &rarr; minute-of-day, or {@code -1} when malformed.
     */
    public static int parseMinutes(String hhmm)
    {
        // The length must be exactly 5, so "9:05" and "09:5" are rejected.
        if (hhmm == null || hhmm.length() != 5 || hhmm.charAt(2) != ':')
        {
            return -1;
        }
        int h = digits(hhmm.charAt(0), hhmm.charAt(1));
        int m = digits(hhmm.charAt(3), hhmm.charAt(4));
        // Hours above 23 are rejected, so "24:00" returns -1 rather than 1440.
        if (h < 0 || h > 23 || m < 0 || m > 59)
        {
            return -1;
        }
        return h * 60 + m;
    }

    /** @return the ordered block list; immutable, possibly empty; never {@code null}. */
    public List<ScheduleBlock> blocks()
    {
        return blocks;
    }

    /** @return {@code true} when the schedule has no block. */
    public boolean isEmpty()
    {
        return blocks.isEmpty();
    }
}

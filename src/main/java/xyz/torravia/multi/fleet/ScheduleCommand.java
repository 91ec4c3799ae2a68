package xyz.torravia.multi.fleet;

import xyz.torravia.multi.control.AutoCommandType;

/**
 * One command a {@link ScheduleBlock} sends when it starts or ends.
 */
public final class ScheduleCommand {

    private final AutoCommandType type;

    public ScheduleCommand(AutoCommandType type) {
        // Rejected here so type() is never null.
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        this.type = type;
    }

    public AutoCommandType type() {
        return type;
    }
}

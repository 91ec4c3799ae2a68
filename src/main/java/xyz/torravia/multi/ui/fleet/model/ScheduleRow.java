package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class ScheduleRow {
    public final String id;
    /** Giờ bắt đầu. */
    public final String start;
    /** Giờ kết thúc; bằng {@link #start} nếu không có khoảng. */
    public final String end;
    public final ScheduleAction action;
    /** Profile đích (có thể null). */
    public final String profileId;
    public final String text;
    public final String scope;

    public ScheduleRow(
            String id,
            String start,
            String end,
            ScheduleAction action,
            String profileId,
            String text,
            String scope) {
        this.id = Objects.requireNonNull(id, "id");
        this.start = Objects.requireNonNull(start, "start");
        this.end = Objects.requireNonNull(end, "end");
        this.action = Objects.requireNonNull(action, "action");
        this.profileId = profileId;
        this.text = Objects.requireNonNull(text, "text");
        this.scope = Objects.requireNonNull(scope, "scope");
    }

    /** Dải giờ hiển thị; chỉ {@link #start} nếu bắt đầu bằng kết thúc. */
    public String timeRange() {
        // Example: start "08:00" and end "09:30" give "08:00–09:30", joined with an en dash. Equal
        // values give just "08:00".
        if (start.equals(end)) {
            return start;
        }
        return start + "–" + end;
    }

    /**
     * Single-time form. time fills id, start and end, the action is APPLY_PROFILE, and there is no
     * target profile.
     */
    public ScheduleRow(String time, String text, String scope) {
        this(time, time, time, ScheduleAction.APPLY_PROFILE, null, text, scope);
    }
}

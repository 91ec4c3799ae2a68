package xyz.torravia.multi.ui.fleet.model;

/** Loại việc của một khung giờ trong lịch. */
public enum ScheduleAction {
    APPLY_PROFILE,
    PAUSE_AUTO,
    RESUME_AUTO,
    LOGOUT,
    RUN_CAVE,
    RUN_CAVE_TOKEN,
    RUN_DAILY_QUEST,
    RUN_TA_THU,
    RUN_ATTENDANCE
}

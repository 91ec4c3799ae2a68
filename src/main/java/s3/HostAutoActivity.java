package s3;

/** Which activity the auto is running. */
public final class HostAutoActivity {

    public static final String PAUSED = "PAUSED", RETURNING = "RETURNING", ATTENDANCE = "ATTENDANCE",
        TA_THU = "TA_THU", DAILY_QUEST = "DAILY_QUEST", MAIN_QUEST = "MAIN_QUEST",
        CAVE = "CAVE", UPKEEP = "UPKEEP", HUNTING = "HUNTING", IDLE = "IDLE";

    private HostAutoActivity() {}

    /**
     * Checks run in priority order: pause, return home, directives 1-5, main quest, upkeep, hunting
     * areas. Directives 3 and 5 both give TA_THU. Anything unmatched is IDLE.
     */
    public static String of(boolean paused, boolean returning,
            int directive, boolean conBatHuSinh, boolean autoThaMaBoss, int area) {
        if (paused) return PAUSED;   // checked first: a stop outranks everything
        if (returning) return RETURNING;
        switch (directive) {
            case 1: return ATTENDANCE;
            case 2: return CAVE;
            case 3: return TA_THU;
            case 4: return DAILY_QUEST;
            case 5: return TA_THU;
        }
        if (conBatHuSinh || area == 6) return MAIN_QUEST;
        if (autoThaMaBoss) return UPKEEP;
        if (area == 0 || area == 7 || area == 8) return HUNTING;
        return IDLE;
    }
}

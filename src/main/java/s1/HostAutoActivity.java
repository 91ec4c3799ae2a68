/*
 * Reduces the automation flags to one status string by fixed priority. The order is: paused, then
 * inPeace, then the activity mode, then main-quest work, then upkeep, then hunting task kinds.
 * IDLE is returned when nothing matches.
 */
package s1;

// Live auto-activity status for the launcher to paint, derived from the activity mode,
// the pause/return/upkeep flags and the host task kind.
public final class HostAutoActivity {
    public static final String PAUSED = "PAUSED";
    public static final String RETURNING = "RETURNING";
    public static final String CAVE = "CAVE";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String DAILY_QUEST = "DAILY_QUEST";
    public static final String TA_THU = "TA_THU";
    public static final String MAIN_QUEST = "MAIN_QUEST";
    public static final String UPKEEP = "UPKEEP";
    public static final String HUNTING = "HUNTING";
    public static final String IDLE = "IDLE";

    private HostAutoActivity() {
    }

    public static String of(boolean paused, boolean inPeace, int activityMode, boolean inActivity,
                            boolean upkeepPending, int taskKind) {
        if (paused) {
            return PAUSED;
        }
        if (inPeace) {
            return RETURNING;
        }
        // Modes 1 to 5 override every flag checked later. Modes 3 and 5 both report TA_THU, and
        // any other mode falls through.
        switch (activityMode) {
            case 1:
                return ATTENDANCE;
            case 2:
                return CAVE;
            case 3:
            case 5:
                return TA_THU;
            case 4:
                return DAILY_QUEST;
            default:
                break;
        }
        // taskKind 6 counts as main quest even without inActivity. For example, taskKind 7 with
        // upkeep pending reports UPKEEP, not HUNTING.
        if (inActivity || taskKind == 6) {
            return MAIN_QUEST;
        }
        if (upkeepPending) {
            return UPKEEP;
        }
        if (taskKind == 0 || taskKind == 7 || taskKind == 8) {
            return HUNTING;
        }
        return IDLE;
    }
}

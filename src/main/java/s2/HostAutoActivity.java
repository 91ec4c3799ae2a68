/*
 * Maps one tick's state to an activity label by testing conditions in a fixed order and returning
 * the first match, keeping no state.
 */
package s2;

/** Classifies one automation tick into an activity label. Pure. */
public final class HostAutoActivity {

    public static final String PAUSED = "PAUSED";
    public static final String RETURNING = "RETURNING";
    public static final String MAIN_QUEST = "MAIN_QUEST";
    public static final String DAILY_QUEST = "DAILY_QUEST";
    public static final String CAVE = "CAVE";
    public static final String TA_THU = "TA_THU";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String HUNTING = "HUNTING";
    public static final String UPKEEP = "UPKEEP";
    public static final String IDLE = "IDLE";

    private HostAutoActivity() {
    }

    /**
     * Priority: PAUSED > RETURNING > event tasks (attendance, cave, ta thu,
     * daily quest) > quest > upkeep > hunting > idle.
     */
    public static String of(boolean gated, boolean returning, int eventKind,
            boolean questActive, boolean hasUpkeep, int map) {
        if (gated) return PAUSED;
        if (returning) return RETURNING;
        // Kinds 3 and 5 both map to TA_THU; any value outside 1 to 5 falls through to the quest
        // checks.
        switch (eventKind) {
            case 1: return ATTENDANCE;
            case 2: return CAVE;
            case 3:
            case 5: return TA_THU;
            case 4: return DAILY_QUEST;
            default: break;
        }
        // Map 6 counts as main quest even without an active quest; hunting is reported only on
        // maps 0, 7 and 8, so any other map yields IDLE.
        if (questActive || map == 6) return MAIN_QUEST;
        if (hasUpkeep) return UPKEEP;
        if (map == 0
                || map == 7
                || map == 8) {
            return HUNTING;
        }
        return IDLE;
    }
}

// Stand-in for the game client's auto-play state: whether it is paused or walking back, the
// activity and task it runs; the game's auto reads it each tick.
package s1;

public final class Auto {
    public static boolean paused;
    // Walking back to the village.
    public static boolean inPeace;
    // 0 none, 1 attendance, 2 cave, 3 and 5 ta thu, 4 daily quest.
    public static int activityMode;
    // The main quest runs.
    public static boolean inActivity;
    public static boolean upkeepPending;
    // 0 hunting, 6 main quest, 7 and 8 other hunts, -1 nothing.
    public static int taskKind = -1;
    public static int targetMobId = -1;

    private Auto() {
    }

    static void reset() {
        paused = false;
        inPeace = false;
        activityMode = 0;
        inActivity = false;
        upkeepPending = false;
        taskKind = -1;
        targetMobId = -1;
    }
}

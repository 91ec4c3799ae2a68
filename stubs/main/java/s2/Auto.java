// Stand-in for the game client's auto-play state (not rebuilt): whether it is held or walking
// back, the event it runs, the quest and upkeep flags and the map kind it hunts on.
package s2;

public final class Auto {

    public static boolean gated, returning, questActive, hasUpkeep;
    /** 0 none, 1 attendance, 2 cave, 3 and 5 ta thu, 4 daily quest. */
    public static int eventKind;
    /** 0, 7 and 8 hunting grounds, 6 the main quest's map, -1 nothing. */
    public static int map = -1;
    public static int targetMobId = -1;

    private Auto() {
    }

    static void reset() {
        gated = returning = questActive = hasUpkeep = false;
        eventKind = 0;
        map = -1;
        targetMobId = -1;
    }
}

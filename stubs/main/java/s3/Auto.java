// Stand-in for the game client's auto-play state: whether it is paused or heading home, the
// directive it runs, the quest and boss-hunt flags and the area it hunts in.
package s3;

public final class Auto {
    public static boolean paused;
    public static boolean goHome;
    // 0 none, 1 attendance, 2 cave, 3 and 5 ta thu, 4 daily quest.
    public static int directive;
    // The main quest runs.
    public static boolean conBatHuSinh;
    public static boolean autoThaMaBoss;
    // 0, 7 and 8 hunting areas, 6 the main quest's, -1 nothing.
    public static int area = -1;
    public static int targetMobId = -1;

    private Auto() {
    }

    static void reset() {
        paused = false;
        goHome = false;
        directive = 0;
        conBatHuSinh = false;
        autoThaMaBoss = false;
        area = -1;
        targetMobId = -1;
    }
}

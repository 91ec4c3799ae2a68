package xyz.torravia.multi.telemetry;

/**
 * One reading of a session: its connection state, filled by the session for LoginStateTracker,
 * and the character, bag, map and auto figures the kernel's snapshot and alerts are built from.
 */
public final class GameReading {
    /**
     * Plain public fields with no synchronisation, so a reading read on another thread must be
     * handed over by the caller.
     */
    public boolean connected;
    public boolean loggedIn;
    public boolean selectingCharacter;
    public boolean logoutRequested;
    public boolean reconnectExpected;

    /**
     * Text fields start empty rather than null, so readers of a fresh reading need no null check.
     */
    public String accountName = "";
    public String characterName = "";
    public int classId;
    public int level;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    /** The character has died and not yet revived. */
    public boolean dead;
    /** The game shows a captcha the player must answer. */
    public boolean captcha;

    public int mapId;
    public int zoneId;
    public int x;
    public int y;
    public String mapName = "";

    public int bagFreeSlots;
    public int bagCapacity;
    public int hpPotions;
    public int mpPotions;
    public int foodItems;
    public boolean hasActiveFoodBuff;

    /** The auto's activity as HostAutoActivity names it (PAUSED ... IDLE). */
    public String autoActivity = "IDLE";
    public int openDialogWaitSeconds;
    public int fps;
}

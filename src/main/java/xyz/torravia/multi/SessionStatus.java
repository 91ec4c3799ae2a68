/*
 * Holds an immutable snapshot of one session's state, filled in once by a constructor and read
 * through plain accessors. Null names are stored as empty strings, so readers need no null checks.
 * Numeric fields are kept exactly as given, with no range check between hp and maxHp or between mp
 * and maxMp.
 */
package xyz.torravia.multi;

/**
 * Read-only status line of a session: identity, fps and stats. Null strings become empty.
 */
public final class SessionStatus {

    /**
     * loggedIn and connected are independent flags; the constructor does not tie one to the other.
     */
    private final boolean loggedIn;
    private final boolean connected;
    private final String accountName;
    private final String characterName;
    private final String mapName;
    /**
     * Stored as supplied, without clamping, so a negative value stays negative.
     */
    private final int fps;
    private final int level;
    private final int hp;
    private final int maxHp;
    private final int mp;
    private final int maxMp;

    /** Identity + fps only; level/HP/MP default to 0. */
    public SessionStatus(boolean loggedIn, boolean connected,
                         String accountName, String characterName,
                         String mapName, int fps) {
        this(loggedIn, connected, accountName, characterName, mapName, fps, 0, 0, 0, 0, 0);
    }

    /**
     * The full form; zero maxHp or maxMp values pass through unchanged, so any ratio computed from
     * them can divide by zero.
     */
    public SessionStatus(boolean loggedIn, boolean connected,
                         String accountName, String characterName,
                         String mapName, int fps,
                         int level, int hp, int maxHp, int mp, int maxMp) {
        this.loggedIn = loggedIn;
        this.connected = connected;
        // Only null is replaced; an empty or blank name is kept as given.
        this.accountName = accountName != null ? accountName : "";
        this.characterName = characterName != null ? characterName : "";
        this.mapName = mapName != null ? mapName : "";
        this.fps = fps;
        this.level = level;
        this.hp = hp;
        this.maxHp = maxHp;
        this.mp = mp;
        this.maxMp = maxMp;
    }

    public boolean loggedIn() {
        return loggedIn;
    }

    public boolean connected() {
        return connected;
    }

    /**
     * Never null, because of the replacement in the constructor.
     */
    public String accountName() {
        return accountName;
    }

    public String characterName() {
        return characterName;
    }

    public String mapName() {
        return mapName;
    }

    public int fps() {
        return fps;
    }

    public int level() {
        return level;
    }

    public int hp() {
        return hp;
    }

    public int maxHp() {
        return maxHp;
    }

    public int mp() {
        return mp;
    }

    public int maxMp() {
        return maxMp;
    }

}

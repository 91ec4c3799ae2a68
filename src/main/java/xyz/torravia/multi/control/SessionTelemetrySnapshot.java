/*
 * Holds one client slot's login, character, position, bag, activity progress, override and
 * per-hour and performance figures as final fields that are set once by the nested Builder. A
 * caller gets a Builder from builder(slot), chains setters that each return that same Builder, and
 * calls build(), which copies every builder field into a new instance. The snapshot offers only
 * getters, so a built snapshot never changes, even if the Builder is changed and built again. Each
 * reference field holds either a String or an enum, so the copy shares no changeable state with
 * the Builder.
 */
package xyz.torravia.multi.control;

/**
 * Immutable telemetry for one client slot.
 */
public final class SessionTelemetrySnapshot {
    /**
     * Taken from the Builder as given, with no range check, so a snapshot can carry slot 0 or a
     * negative slot, unlike SlotIdentity.
     */
    private final int slot;
    /**
     * Stays 0 unless the Builder's publishedAtMs setter is called, so 0 here means it was never
     * set.
     */
    private final long publishedAtMs;

    private final LoginState loginState;
    private final String accountName;
    private final String characterName;
    private final int classId;
    private final int level;
    private final int hp;
    private final int maxHp;
    private final int mp;
    private final int maxMp;

    private final int mapId;
    private final int zoneId;
    private final int x;
    private final int y;
    private final String mapName;

    private final int bagFreeSlots;
    private final int bagCapacity;
    private final boolean hasActiveFoodBuff;

    private final AutoActivity autoActivity;
    private final int dailyQuestDone;
    private final int dailyQuestMax;
    private final int taThuRemaining;
    private final int caveDone;
    private final int caveMax;
    private final boolean attendanceDone;

    private final ManualOverrideMode manualOverride;
    private final int openDialogWaitSeconds;
    private final String partyLeaderName;

    private final long yenEarnedThisHour;
    private final long expEarnedThisHour;
    private final int tickP99Ms;
    private final int fps;
    private final long configRevision;

    /**
     * Private, so build() is the only way to make an instance. It copies field by field, so a
     * field added to both classes but not assigned here silently keeps the Java default of 0,
     * false or null.
     */
    private SessionTelemetrySnapshot(Builder builder) {
        this.slot = builder.slot;
        this.publishedAtMs = builder.publishedAtMs;
        this.loginState = builder.loginState;
        this.accountName = builder.accountName;
        this.characterName = builder.characterName;
        this.classId = builder.classId;
        this.level = builder.level;
        this.hp = builder.hp;
        this.maxHp = builder.maxHp;
        this.mp = builder.mp;
        this.maxMp = builder.maxMp;
        this.mapId = builder.mapId;
        this.zoneId = builder.zoneId;
        this.x = builder.x;
        this.y = builder.y;
        this.mapName = builder.mapName;
        this.bagFreeSlots = builder.bagFreeSlots;
        this.bagCapacity = builder.bagCapacity;
        this.hasActiveFoodBuff = builder.hasActiveFoodBuff;
        this.autoActivity = builder.autoActivity;
        this.dailyQuestDone = builder.dailyQuestDone;
        this.dailyQuestMax = builder.dailyQuestMax;
        this.taThuRemaining = builder.taThuRemaining;
        this.caveDone = builder.caveDone;
        this.caveMax = builder.caveMax;
        this.attendanceDone = builder.attendanceDone;
        this.manualOverride = builder.manualOverride;
        this.openDialogWaitSeconds = builder.openDialogWaitSeconds;
        this.partyLeaderName = builder.partyLeaderName;
        this.yenEarnedThisHour = builder.yenEarnedThisHour;
        this.expEarnedThisHour = builder.expEarnedThisHour;
        this.tickP99Ms = builder.tickP99Ms;
        this.fps = builder.fps;
        this.configRevision = builder.configRevision;
    }

    public static Builder builder(int slot) {
        return new Builder(slot);
    }

    /**
     * Same as builder(slot).build() with no setters: OFFLINE login, IDLE activity, NONE override,
     * empty strings, all numbers 0 and both flags false.
     */
    public static SessionTelemetrySnapshot empty(int slot) {
        return builder(slot).build();
    }

    public int slot() {
        return slot;
    }

    public long publishedAtMs() {
        return publishedAtMs;
    }

    public LoginState loginState() {
        return loginState;
    }

    public String accountName() {
        return accountName;
    }

    public String characterName() {
        return characterName;
    }

    public int classId() {
        return classId;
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

    public int mapId() {
        return mapId;
    }

    public int zoneId() {
        return zoneId;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public String mapName() {
        return mapName;
    }

    public int bagFreeSlots() {
        return bagFreeSlots;
    }

    public int bagCapacity() {
        return bagCapacity;
    }

    public boolean hasActiveFoodBuff() {
        return hasActiveFoodBuff;
    }

    public AutoActivity autoActivity() {
        return autoActivity;
    }

    public int dailyQuestDone() {
        return dailyQuestDone;
    }

    public int dailyQuestMax() {
        return dailyQuestMax;
    }

    public int taThuRemaining() {
        return taThuRemaining;
    }

    public int caveDone() {
        return caveDone;
    }

    public int caveMax() {
        return caveMax;
    }

    public boolean attendanceDone() {
        return attendanceDone;
    }

    public ManualOverrideMode manualOverride() {
        return manualOverride;
    }

    public int openDialogWaitSeconds() {
        return openDialogWaitSeconds;
    }

    public String partyLeaderName() {
        return partyLeaderName;
    }

    public long yenEarnedThisHour() {
        return yenEarnedThisHour;
    }

    public long expEarnedThisHour() {
        return expEarnedThisHour;
    }

    public int tickP99Ms() {
        return tickP99Ms;
    }

    public int fps() {
        return fps;
    }

    public long configRevision() {
        return configRevision;
    }

    /**
     * Each String and enum field starts at a non-null default, and its setter maps null back to
     * that default, so no String or enum getter on a built snapshot returns null. Numeric setters
     * store values unchecked: hp(150, 100) or bag(-1, 0) is accepted as given.
     */
    public static final class Builder {
        /**
         * Fixed when the Builder is created, so one Builder always builds snapshots for the same
         * slot.
         */
        private final int slot;
        private long publishedAtMs;
        private LoginState loginState = LoginState.OFFLINE;
        private String accountName = "";
        private String characterName = "";
        private int classId;
        private int level;
        private int hp;
        private int maxHp;
        private int mp;
        private int maxMp;
        private int mapId;
        private int zoneId;
        private int x;
        private int y;
        private String mapName = "";
        private int bagFreeSlots;
        private int bagCapacity;
        private boolean hasActiveFoodBuff;
        private AutoActivity autoActivity = AutoActivity.IDLE;
        private int dailyQuestDone;
        private int dailyQuestMax;
        private int taThuRemaining;
        private int caveDone;
        private int caveMax;
        private boolean attendanceDone;
        private ManualOverrideMode manualOverride = ManualOverrideMode.NONE;
        private int openDialogWaitSeconds;
        private String partyLeaderName = "";
        private long yenEarnedThisHour;
        private long expEarnedThisHour;
        private int tickP99Ms;
        private int fps;
        private long configRevision;

        private Builder(int slot) {
            this.slot = slot;
        }

        public Builder publishedAtMs(long value) {
            this.publishedAtMs = value;
            return this;
        }

        public Builder loginState(LoginState value) {
            // Passing null gives the same result as never calling this setter.
            this.loginState = value == null ? LoginState.OFFLINE : value;
            return this;
        }

        public Builder accountName(String value) {
            this.accountName = nonNull(value);
            return this;
        }

        public Builder characterName(String value) {
            this.characterName = nonNull(value);
            return this;
        }

        public Builder classId(int value) {
            this.classId = value;
            return this;
        }

        public Builder level(int value) {
            this.level = value;
            return this;
        }

        /**
         * Current and max are set together with no check that current is at most max. hp(0, 0)
         * matches the default, so it cannot be told apart from an unset value.
         */
        public Builder hp(int current, int max) {
            this.hp = current;
            this.maxHp = max;
            return this;
        }

        /**
         * Same pairing as hp: both values are replaced on each call, and neither is checked
         * against the other.
         */
        public Builder mp(int current, int max) {
            this.mp = current;
            this.maxMp = max;
            return this;
        }

        /**
         * Sets all four coordinates in one call, so changing only x still needs the map id, zone
         * id and y passed in again.
         */
        public Builder position(int mapId, int zoneId, int x, int y) {
            this.mapId = mapId;
            this.zoneId = zoneId;
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder mapName(String value) {
            this.mapName = nonNull(value);
            return this;
        }

        /**
         * Free slots and capacity are stored as given. Nothing enforces 0 <= freeSlots <=
         * capacity.
         */
        public Builder bag(int freeSlots, int capacity) {
            this.bagFreeSlots = freeSlots;
            this.bagCapacity = capacity;
            return this;
        }

        public Builder hasActiveFoodBuff(boolean value) {
            this.hasActiveFoodBuff = value;
            return this;
        }

        public Builder autoActivity(AutoActivity value) {
            // Null maps to IDLE, the same value an unset Builder holds.
            this.autoActivity = value == null ? AutoActivity.IDLE : value;
            return this;
        }

        /**
         * Done and max are kept as a pair with no bounds check, so dailyQuest(7, 5) is stored as
         * is.
         */
        public Builder dailyQuest(int done, int max) {
            this.dailyQuestDone = done;
            this.dailyQuestMax = max;
            return this;
        }

        public Builder taThuRemaining(int value) {
            this.taThuRemaining = value;
            return this;
        }

        /**
         * Same pairing as dailyQuest, with no check between the two values.
         */
        public Builder cave(int done, int max) {
            this.caveDone = done;
            this.caveMax = max;
            return this;
        }

        public Builder attendanceDone(boolean value) {
            this.attendanceDone = value;
            return this;
        }

        public Builder manualOverride(ManualOverrideMode value) {
            // Null maps to NONE, matching the default.
            this.manualOverride = value == null ? ManualOverrideMode.NONE : value;
            return this;
        }

        public Builder openDialogWaitSeconds(int value) {
            this.openDialogWaitSeconds = value;
            return this;
        }

        public Builder partyLeaderName(String value) {
            this.partyLeaderName = nonNull(value);
            return this;
        }

        /**
         * Both hourly totals are replaced together as longs. Calling with one value and 0 for the
         * other clears the other total.
         */
        public Builder earnedThisHour(long yen, long exp) {
            this.yenEarnedThisHour = yen;
            this.expEarnedThisHour = exp;
            return this;
        }

        public Builder tickP99Ms(int value) {
            this.tickP99Ms = value;
            return this;
        }

        public Builder fps(int value) {
            this.fps = value;
            return this;
        }

        public Builder configRevision(long value) {
            this.configRevision = value;
            return this;
        }

        /**
         * Can be called any number of times. Each call returns a new instance that reflects the
         * Builder at that moment, so later setter calls leave earlier snapshots unchanged.
         */
        public SessionTelemetrySnapshot build() {
            return new SessionTelemetrySnapshot(this);
        }

        /**
         * Shared by every String setter. For example, accountName(null) stores "", which the
         * matching getter then returns.
         */
        private static String nonNull(String value) {
            return value == null ? "" : value;
        }
    }
}

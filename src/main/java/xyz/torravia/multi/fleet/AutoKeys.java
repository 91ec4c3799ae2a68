/*
 * Holds the fleet's configuration key names as string constants, grouped by dotted prefix such as
 * vital, loot, hunt, skill, job, session and cave, plus one int constant. These are the strings
 * that ConfigMaps.copy checks through requireKey before a ConfigProfile stores a value under them.
 * Each one here is non-empty and contains none of the substrings that secretLike rejects. Values
 * stored under them through a profile must be Boolean, Integer, String or int[], the only types
 * copyValue accepts.
 */
package xyz.torravia.multi.fleet;

/**
 * Holds constants only; the private constructor below keeps it from being instantiated, and final
 * keeps it from being subclassed.
 */
public final class AutoKeys {
    /**
     * Keys with the volatile prefix (this one through TA_THU_FOLLOW, plus HUNT_RADIUS further
     * down) share that prefix, while the rest use a feature prefix; each string is distinct, so no
     * two constants address the same map entry.
     */
    public static final String KEEP_LEVEL = "volatile.keepLevel";
    public static final String AUTO_RECONNECT = "session.autoReconnect";
    public static final String ANCHOR = "volatile.anchor";
    public static final String POSITIONS = "volatile.positions";
    public static final String FILTER_SELL_DROP = "filter.sellDrop";
    public static final String FILTER_AUTO_SELL_ENABLED = "filter.autoSell.enabled";
    public static final String PK_AUTO_AM = "pvp.autoPkAm";
    public static final String HSXA = "volatile.hsxa";
    public static final String LUCKY_FLIP = "volatile.luckyFlip";
    public static final String MAIN_QUEST = "volatile.mainQuest";
    public static final String TA_THU_FOLLOW = "volatile.taThuFollow";
    /**
     * Switches and amounts come in pairs that share a prefix, for example vital.hp.enabled with
     * vital.hp.percent; in a profile map these are two separate entries, so one may be present
     * without the other.
     */
    public static final String HP_ENABLED = "vital.hp.enabled";
    public static final String HP_PERCENT = "vital.hp.percent";
    public static final String MP_ENABLED = "vital.mp.enabled";
    public static final String MP_PERCENT = "vital.mp.percent";
    public static final String FOOD_ENABLED = "vital.food.enabled";
    public static final String FOOD_LEVEL = "vital.food.level";
    public static final String LOOT_ALL = "loot.all";
    public static final String LOOT_VACUUM = "loot.vacuum";
    public static final String LOOT_NONE = "loot.none";
    public static final String LOOT_SVC = "loot.svc";
    public static final String LOOT_YEN = "loot.yen";
    public static final String LOOT_TEMPLATE_IDS = "loot.templateIds";
    public static final String LOOT_QUEST_ITEMS = "loot.questItems";
    public static final String LOOT_EVENT_ITEMS = "loot.eventItems";
    public static final String LOOT_PICKUP_RANGE = "loot.pickupRange";
    public static final String GROWTH_SKILL = "growth.skill";
    public static final String GROWTH_POTENTIAL = "growth.potential";
    public static final String BUY_FOOD = "upkeep.buyFood";
    public static final String HUNT_NORMAL = "hunt.normal";
    public static final String HUNT_ELITE = "hunt.elite";
    public static final String HUNT_CHIEF = "hunt.chief";
    public static final String HUNT_TARGET_TEMPLATE_ID = "hunt.targetTemplateId";
    public static final String HUNT_AVOID_PK = "hunt.avoidPk";
    public static final String HUNT_TATL = "hunt.tatl";
    public static final String HUNT_GROUP = "hunt.group";
    public static final String HUNT_TICK_SPEED = "hunt.tickSpeed";
    public static final String HUNT_WHEN_NO_MP = "hunt.whenNoMp";
    public static final String HUNT_EMPTY_MAP = "hunt.emptyMap";
    public static final String HUNT_RADIUS = "volatile.huntRadius";
    public static final String HUNT_CHANGE_MAP_NO_BOSS = "hunt.changeMapNoBoss";
    public static final String HUNT_NEXT_MAP_SPEED = "hunt.nextMapSpeed";
    public static final String HUNT_REMAP = "hunt.remap";
    public static final String SKILL_BURN_AND_HIDE = "skill.burnAndHide";
    public static final String SKILL_MANA_SHIELD = "skill.manaShield";
    public static final String SKILL_CLONE = "skill.clone";
    public static final String SKILL_SUPPORT = "skill.support";
    public static final String JOB_ATTENDANCE = "job.attendance";
    public static final String JOB_TA_THU = "job.taThu";
    public static final String JOB_DAILY_QUEST = "job.dailyQuest";
    /**
     * Enabled flags and their .at entries are separate keys under the same session or cave prefix.
     */
    public static final String AUTO_LOGIN_ENABLED = "session.autoLogin.enabled";
    public static final String AUTO_LOGIN_AT = "session.autoLogin.at";
    public static final String AUTO_LOGOUT_AT = "session.autoLogout.at";
    public static final String CAVE_ENABLED = "cave.enabled";
    public static final String CAVE_AT = "cave.at";
    public static final String CAVE_TOKEN_ENABLED = "cave.useToken.enabled";
    public static final String CAVE_TOKEN_AT = "cave.useToken.at";
    public static final String CAVE_DAN_ENABLED = "cave.dan.enabled";
    /**
     * Each loot category from here down has an .enabled key and a .level key side by side.
     */
    public static final String LOOT_STONE_ENABLED = "loot.stone.enabled";
    public static final String LOOT_STONE_LEVEL = "loot.stone.level";
    public static final String LOOT_EQUIPMENT_ENABLED = "loot.equipment.enabled";
    public static final String LOOT_EQUIPMENT_LEVEL = "loot.equipment.level";
    public static final String LOOT_REFINE_MAX_ENABLED = "loot.refineMax.enabled";
    public static final String LOOT_REFINE_MAX_LEVEL = "loot.refineMax.level";
    public static final String LOOT_HPMP_ENABLED = "loot.hpmp.enabled";
    public static final String LOOT_HPMP_LEVEL = "loot.hpmp.level";
    /**
     * The one int among the constants and not a key string.
     */
    public static final int FAN_CLASS_ID = 6;

    private AutoKeys() {
    }
}

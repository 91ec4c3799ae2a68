/*
 * Defines the integer codes that fleet UI hit regions use to report which action a click or tap
 * triggers, plus three static predicates that sort those codes. The codes are grouped in numbered
 * bands with unused gaps between them: navigation, general actions, account and pool management,
 * the main quest modal, the terminal logs view, and sidebar and overview controls.
 * isTerminalLogsHit tests a numeric range rather than a list, so a band's bounds act as a rule.
 * isInteractive builds on isTextInput, so both must agree on which codes are text fields.
 */
package xyz.torravia.multi.ui.fleet.widgets;

/** Stable integer ids describing what a fleet UI hit region does. */
public final class FleetHitKind {
  /**
   * The class holds only constants and static predicates, so it is never instantiated.
   */
  private FleetHitKind() {}

  /**
   * Zero means no hit region; isInteractive rejects it.
   */
  public static final int NONE = 0;

  /**
   * Navigation band, values 1 to 6, one code per top-level view.
   */
  public static final int NAV_OVERVIEW = 1;
  public static final int NAV_ROSTER = 2;
  public static final int NAV_ACCOUNTS = 3;
  public static final int NAV_PROFILES = 4;
  public static final int NAV_RESCUE = 5;
  public static final int NAV_ONBOARDING = 6;

  /**
   * General action band, values 10 to 53. Every constant here is a compile-time constant, so its
   * value is copied into the classes that use it, and changing a number only takes effect once
   * those classes are recompiled.
   */
  public static final int OPEN_POOL = 10;
  public static final int FOCUS_HERO = 11;
  public static final int BACK_TO_GRID = 12;
  public static final int CYCLE_HERO_PREV = 13;
  public static final int CYCLE_HERO_NEXT = 14;
  public static final int HERO_MODE_WATCH = 15;
  public static final int HERO_MODE_PILOT = 16;
  public static final int HERO_MODE_MANUAL = 17;
  public static final int TOGGLE_THEATER = 18;
  public static final int OPEN_JUMP = 19;
  public static final int CLOSE_MODAL = 20;
  public static final int SELECT_PROFILE = 21;
  public static final int SELECT_PROFILE_TAB = 22;
  public static final int APPLY_PROFILE = 23;
  public static final int REVERT_PROFILE = 24;
  public static final int TOGGLE_ROSTER_FILTER = 25;
  public static final int TOGGLE_ROSTER_ROW = 26;
  public static final int CLEAR_ROSTER_SELECTION = 27;
  public static final int START_DEVICE_LINK = 28;
  public static final int REJECT_DEVICE_LINK = 29;
  public static final int FINISH_DEVICE_LINK = 30;
  public static final int RECONNECT_STALE = 31;
  public static final int REVOKE_STALE = 32;
  public static final int ASSIGN_SLOT = 33;
  public static final int OPEN_WEB_SLOTS = 34;
  public static final int POOL_COMMAND = 35;
  public static final int SEND_CHAT = 36;
  public static final int TOGGLE_LOOT_CELL = 37;
  public static final int OPEN_LOOT_FILTER = 38;
  public static final int RESOLVE_CONFLICT_CLOUD = 39;
  public static final int RESOLVE_CONFLICT_LOCAL = 40;
  /**
   * One of the three text-input codes, so isInteractive returns false for it.
   */
  public static final int FOCUS_CHAT = 41;
  public static final int RESUME_AUTO_HERE = 42;
  public static final int RESUME_AUTO_ANCHOR = 43;
  public static final int JUMP_PICK = 44;
  public static final int OPEN_LINK_ON_DEVICE = 45;
  public static final int COPY_LINK_URL = 46;
  public static final int SET_LINK_FILL_POOLS = 47;
  public static final int ONBOARDING_ACTION = 48;
  public static final int ACCOUNT_ACTION = 49;
  public static final int LOGIN_ALL = 50;
  /** Account bench pager: step back/forward. */
  public static final int BENCH_PREVIOUS_PAGE = 51;
  /**
   * Pairs with BENCH_PREVIOUS_PAGE as the two directions of the same pager.
   */
  public static final int BENCH_NEXT_PAGE = 52;
  public static final int OPEN_LINK_HISTORY = 53;

  /**
   * Account, pool, profile and schedule management band, values 60 to 114.
   */
  public static final int FOCUS_ACCOUNT = 60;
  public static final int ACCOUNT_LOGIN = 61;
  public static final int PAGE_ACCOUNTS = 62;
  public static final int OPEN_ADD_POOL = 63;
  public static final int SET_ADD_POOL_TEMPLATE = 64;
  public static final int SWAP_ADD_POOL_SLOT = 65;
  public static final int SET_ADD_POOL_GROUP = 66;
  public static final int CREATE_POOL = 67;
  public static final int CLOSE_ADD_POOL = 68;
  public static final int SELECT_INVENTORY_TAB = 69;
  public static final int SELECT_LOOT_FILTER = 70;
  public static final int INCIDENT_ACTION = 71;
  public static final int POOL_LOGIN = 72;
  public static final int BULK_COMMAND = 73;
  public static final int MOVE_ACCOUNT = 74;
  public static final int ASSIGN_FROM_BENCH = 75;
  public static final int CHANGE_ACTIVITY = 76;
  /**
   * Unlike FOCUS_SEARCH just above, this code is not a text input, so it counts as interactive.
   */
  public static final int SET_POOL_PAUSED = 77;
  public static final int PAUSE_ALL = 78;
  public static final int FOCUS_SEARCH = 79;
  public static final int CLEAR_SEARCH = 80;
  public static final int PROMOTE_POOL_LEADER = 81;
  public static final int MOVE_TO_LEADER = 82;
  public static final int OPEN_MEMBER_SWAP = 83;
  public static final int CYCLE_ADD_POOL_SOURCE = 84;
  public static final int SELECT_FIELD_SECTION = 85;
  public static final int EDIT_PROFILE_FIELD = 86;
  public static final int CREATE_PROFILE = 87;
  public static final int DUPLICATE_PROFILE = 88;
  public static final int RENAME_PROFILE = 89;
  public static final int DELETE_PROFILE = 90;
  public static final int ASSIGN_POOL_PROFILE = 91;
  public static final int SET_POOL_ANCHOR = 92;
  public static final int EDIT_SCHEDULE_BLOCK = 93;
  public static final int UPSERT_SCHEDULE_BLOCK = 94;
  public static final int REMOVE_SCHEDULE_BLOCK = 95;
  public static final int TOGGLE_RULE = 96;
  public static final int TOGGLE_RULE_MENU = 97;
  public static final int ADD_RULE_TEMPLATE = 98;
  public static final int REMOVE_RULE = 99;
  public static final int OPEN_CATALOG_PICKER = 100;
  public static final int SELECT_CATALOG_OPTION = 101;
  public static final int CLOSE_CATALOG_PICKER = 102;
  public static final int TOGGLE_BULK_MENU = 103;
  public static final int BULK_APPLY_PROFILE = 104;
  public static final int BULK_CHANGE_ROLE = 105;
  public static final int CLEAR_OVERRIDES = 106;
  public static final int SET_GROUP_PAUSED = 107;
  public static final int SAVE_CURRENT_FILTER = 108;
  /**
   * Third text-input code; isTextInput lists it alongside FOCUS_CHAT and FOCUS_SEARCH.
   */
  public static final int FOCUS_PICKER_SEARCH = 109;
  public static final int CLEAR_PICKER_SEARCH = 110;
  public static final int SELECT_POOL_SEAT = 111;
  public static final int SELECT_POOL_AUTO_SUBGROUP = 112;
  public static final int EDIT_POOL_FIELD = 113;
  public static final int EDIT_ACCOUNT_FIELD = 114;

  /**
   * Main quest band, values 115 to 123; the toggle comes first and the modal steps follow.
   */
  public static final int TOGGLE_MAIN_QUEST_AUTO = 115;
  public static final int MAIN_QUEST_MODAL_SELECT_CLASS = 116;
  public static final int MAIN_QUEST_MODAL_NEXT = 117;
  public static final int MAIN_QUEST_MODAL_BACK = 118;
  public static final int MAIN_QUEST_MODAL_SELECT_ALLOC = 119;
  public static final int MAIN_QUEST_MODAL_STEP_PCT = 120;
  public static final int MAIN_QUEST_MODAL_CONFIRM = 121;
  public static final int MAIN_QUEST_MODAL_CANCEL = 122;
  public static final int MAIN_QUEST_MODAL_TOGGLE_BOOSTER = 123;

  /**
   * Terminal logs band: isTerminalLogsHit accepts exactly the closed range from this value, 190,
   * to LOG_SCROLL_BOTTOM, 200. Any new code numbered inside that range is treated as a logs hit,
   * and any logs code placed outside it is not.
   */
  public static final int EXPORT_DIAGNOSTICS = 190;
  public static final int COPY_TRACE_ID = 191;
  public static final int NAV_TERMINAL_LOGS = 192;
  public static final int LOG_FILTER_CHIP = 193;
  public static final int LOG_VIEW_MODE = 194;
  public static final int LOG_TOGGLE_PAUSE = 195;
  public static final int LOG_CLEAR_VIEW = 196;
  public static final int LOG_SELECT_ROW = 197;
  public static final int LOG_COPY_RAW = 198;
  public static final int LOG_PUSH_CLOUDFLARE = 199;
  public static final int LOG_SCROLL_BOTTOM = 200;

  /** Utility mode cycle button in the left sidebar. */
  public static final int CYCLE_LEFT_SIDEBAR_MODE = 201;
  /** Utility mode cycle button in the right inspector. */
  public static final int CYCLE_RIGHT_INSPECTOR_MODE = 202;
  /**
   * 203 lies past LOG_SCROLL_BOTTOM, so overview and sidebar codes are never classed as terminal
   * logs hits.
   */
  public static final int SELECT_OVERVIEW_POOL = 203;
  /** Dashboard overview chart metric selector. */
  public static final int SELECT_OVERVIEW_CHART_METRIC = 204;

  /** A real hit that is not a text input field. */
  public static boolean isInteractive(int hitKind) {
    // For example, NONE gives false, FOCUS_SEARCH (79) gives false because it is a text input, and
    // CLEAR_SEARCH (80) gives true.
    return hitKind != NONE && !isTextInput(hitKind);
  }

  /** Hits belonging to the terminal logs view (diagnostics export through log scroll). */
  public static boolean isTerminalLogsHit(int hitKind) {
    // Inclusive bounds: 190 and 200 both give true, while 189 and CYCLE_LEFT_SIDEBAR_MODE (201)
    // give false.
    return hitKind >= EXPORT_DIAGNOSTICS && hitKind <= LOG_SCROLL_BOTTOM;
  }

  public static boolean isTextInput(int hitKind) {
    // Exactly three codes count as text input: FOCUS_CHAT, FOCUS_SEARCH and FOCUS_PICKER_SEARCH.
    return hitKind == FOCUS_CHAT || hitKind == FOCUS_SEARCH || hitKind == FOCUS_PICKER_SEARCH;
  }
}

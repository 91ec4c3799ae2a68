/*
 * Turns a click on a drawn fleet-screen hit box into the matching call on the UI actions
 * interface. forward wraps act in a trace context, and act switches on the hit kind, reading the
 * box's string, second string and integer fields as the payload. A few cases also read the
 * snapshot for the shown pool id, the theater flag or the hero tile's account. Small helpers parse
 * enum names and integers leniently, giving null or a fallback instead of throwing, so a malformed
 * payload either does nothing or uses a default. No state is kept between calls.
 */
package xyz.torravia.multi.ui.fleet;

import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;

/**
 * Map a hit-box code + payload onto a {@link FleetUiActions} call.
 */
final class FleetActionHits {

    /**
     * Only static methods, so instances are never created.
     */
    private FleetActionHits() {}

    /**
     * Translates one hit box into at most one FleetUiActions call, chosen by h.kind. Unknown kinds
     * do nothing. snap may be null, and every read of it is guarded. The call runs in a span of
     * its own (in the click's trace), which the commands it submits and the HTTP calls it makes share.
     */
    public static void forward(FleetCanvas.HitBox h, FleetUiActions a, FleetUiSnapshot snap) {
        // try-with-resources closes the trace context whether act returns or throws; nothing is
        // caught here, so an exception from an action still reaches the caller after the context
        // is closed.
        try (TraceContext trace = TraceContext.open(null, null)) {
            act(h, a, snap);
        }
    }

    private static void act(FleetCanvas.HitBox h, FleetUiActions a, FleetUiSnapshot snap) {
        // Arrow-form cases never fall through, so each kind runs only its own body.
        switch (h.kind) {
            case FleetHitKind.NAV_OVERVIEW -> a.navigate(FleetRoute.OVERVIEW);
            case FleetHitKind.NAV_ROSTER -> a.navigate(FleetRoute.ROSTER);
            case FleetHitKind.NAV_ACCOUNTS -> a.navigate(FleetRoute.ACCOUNTS);
            case FleetHitKind.NAV_PROFILES -> {
                // The tab is chosen before navigating; a null or empty strArg skips the choice and
                // only navigates.
                if (h.strArg != null && !h.strArg.isEmpty()) a.selectGroupTab(h.strArg);
                a.navigate(FleetRoute.PROFILES);
            }
            case FleetHitKind.NAV_ONBOARDING -> a.navigate(FleetRoute.ONBOARDING);
            case FleetHitKind.NAV_RESCUE -> a.openRescue();
            // A box with no pool id opens "P1".
            case FleetHitKind.OPEN_POOL -> a.openPool(h.strArg != null ? h.strArg : "P1");
            case FleetHitKind.BACK_TO_GRID -> a.backToGrid();
            case FleetHitKind.FOCUS_HERO -> {
                if (h.strArg2 != null) a.openPool(h.strArg2); // open the pool first
                // A positive intArg is taken as a tile slot and wins over strArg; with intArg zero
                // or below, a non-empty strArg focuses that account instead, and with neither the
                // pool may still have been opened above.
                if (h.intArg > 0)      a.focusTile(h.intArg);
                else if (h.strArg != null && !h.strArg.isEmpty()) a.focusAccount(h.strArg);
            }
            case FleetHitKind.POOL_COMMAND -> {
                // An unknown or missing command name yields null and the click does nothing.
                PoolCommand cmd = parseEnum(PoolCommand.class, h.strArg);
                if (cmd != null) {
                    // Pool id order is strArg2, then the snapshot's shown pool, then "P1"; e.g.
                    // strArg2 null with snapshot pool "P4" gives poolCommand("P4", cmd).
                    String pid = h.strArg2 != null ? h.strArg2
                            : (snap != null && snap.pool != null ? snap.pool.poolId : "P1");
                    a.poolCommand(pid, cmd);
                }
            }
            case FleetHitKind.OPEN_WEB_SLOTS -> a.openSlotsOnWeb();
            case FleetHitKind.OPEN_LINK_HISTORY -> a.openLinkHistory();
            case FleetHitKind.HERO_MODE_WATCH -> a.setHandover(HandoverMode.OBSERVE);
            case FleetHitKind.HERO_MODE_PILOT -> a.setHandover(HandoverMode.ASSISTED);
            case FleetHitKind.HERO_MODE_MANUAL -> a.setHandover(HandoverMode.FULL_MANUAL);
            case FleetHitKind.TOGGLE_THEATER -> {
                // Missing snapshot or shell counts as theater off, so such a click turns theater
                // on.
                boolean current = snap != null && snap.shell != null && snap.shell.theater;
                a.setTheater(!current);
            }
            case FleetHitKind.SELECT_PROFILE -> a.selectProfile(h.strArg);
            case FleetHitKind.SELECT_PROFILE_TAB -> a.selectGroupTab(h.strArg);
            case FleetHitKind.APPLY_PROFILE -> a.applyGroupChanges();
            case FleetHitKind.REVERT_PROFILE -> a.discardGroupChanges();
            case FleetHitKind.TOGGLE_ROSTER_FILTER -> a.selectFilter(h.strArg);
            case FleetHitKind.TOGGLE_ROSTER_ROW -> a.toggleAccountSelected(h.strArg);
            case FleetHitKind.CLEAR_ROSTER_SELECTION -> a.clearSelection();
            case FleetHitKind.START_DEVICE_LINK -> a.startBatchLink();
            case FleetHitKind.REJECT_DEVICE_LINK -> a.cancelBatchLink();
            // Only the exact string "bg" passes true; null or any other text passes false.
            case FleetHitKind.FINISH_DEVICE_LINK -> a.closeLinkDialog("bg".equals(h.strArg));
            case FleetHitKind.OPEN_LINK_ON_DEVICE -> a.openLinkOnThisDevice();
            case FleetHitKind.COPY_LINK_URL -> a.copyLinkUrl();
            // Any nonzero intArg counts as true, so -1 enables it as well as 1.
            case FleetHitKind.SET_LINK_FILL_POOLS -> a.setLinkFillPools(h.intArg != 0);
            case FleetHitKind.ONBOARDING_ACTION -> {
                OnboardingAction oa = parseEnum(OnboardingAction.class, h.strArg);
                if (oa != null) a.onboardingAction(oa);
            }
            // The rule id is required; intArg nonzero gives the enabled flag.
            case FleetHitKind.TOGGLE_RULE -> { if (h.strArg != null) a.toggleRule(h.strArg, h.intArg != 0); }
            case FleetHitKind.TOGGLE_RULE_MENU -> a.toggleRuleMenu(h.intArg != 0);
            case FleetHitKind.ADD_RULE_TEMPLATE -> { RuleTemplate t = parseEnum(RuleTemplate.class, h.strArg); if (t != null) a.addRuleFromTemplate(t); }
            case FleetHitKind.REMOVE_RULE -> { if (h.strArg != null) a.removeRule(h.strArg); }
            case FleetHitKind.ACCOUNT_ACTION -> {
                AccountAction aa = parseEnum(AccountAction.class, h.strArg);
                // Both a valid action name in strArg and a target account in strArg2 are needed,
                // otherwise nothing happens.
                if (aa != null && h.strArg2 != null) a.accountAction(h.strArg2, aa);
            }
            case FleetHitKind.ACCOUNT_LOGIN -> {
                AccountLoginAction la = parseEnum(AccountLoginAction.class, h.strArg);
                if (la != null && h.strArg2 != null) a.accountLogin(h.strArg2, la);
            }
            case FleetHitKind.LOGIN_ALL -> a.loginAll();
            case FleetHitKind.EDIT_SCHEDULE_BLOCK -> a.editScheduleBlock(h.strArg);
            case FleetHitKind.REMOVE_SCHEDULE_BLOCK -> a.removeScheduleBlock(h.strArg);
            case FleetHitKind.UPSERT_SCHEDULE_BLOCK -> {
                // Payload: start|end|action|profile, pipe-separated; missing parts fall back to defaults.
                String[] parts = (h.strArg2 == null
                        ? "08:00|12:00|APPLY_PROFILE|up-yen" : h.strArg2).split("\\|", -1);
                // Missing later parts take defaults by position: "09:00|10:30" gives start
                // "09:00", end "10:30", the default action and no payload.
                String start = parts.length > 0 ? parts[0] : "08:00";
                String end = parts.length > 1 ? parts[1] : "12:00";
                // An unknown action name parses to null and is replaced by APPLY_PROFILE in the
                // call below; e.g. "09:00|10:30|BOGUS" still upserts with APPLY_PROFILE.
                ScheduleAction action = parts.length > 2
                        ? parseEnum(ScheduleAction.class, parts[2]) : ScheduleAction.APPLY_PROFILE;
                // An empty fourth part is passed as null rather than "".
                String payload = parts.length > 3 && !parts[3].isEmpty() ? parts[3] : null;
                a.upsertScheduleBlock(h.strArg, start, end,
                        action == null ? ScheduleAction.APPLY_PROFILE : action, payload);
            }
            // strArg selects which menu: "profile" gives (true, false), "role" gives (false,
            // true), anything else gives (false, false).
            case FleetHitKind.TOGGLE_BULK_MENU -> a.toggleBulkMenu("profile".equals(h.strArg), "role".equals(h.strArg));
            case FleetHitKind.BULK_APPLY_PROFILE -> { if (h.strArg != null) a.bulkApplyProfile(h.strArg); }
            case FleetHitKind.BULK_CHANGE_ROLE -> { if (h.strArg != null) a.bulkChangeRole(h.strArg); }
            case FleetHitKind.PAGE_ACCOUNTS -> a.pageAccounts(h.intArg);
            case FleetHitKind.FOCUS_ACCOUNT -> {
                if (h.strArg != null) a.focusAccount(h.strArg);
            }
            case FleetHitKind.BULK_COMMAND -> {
                BulkCommand command = parseEnum(BulkCommand.class, h.strArg);
                if (command != null) a.bulkCommand(command);
            }
            case FleetHitKind.CLEAR_OVERRIDES -> a.clearAccountOverride(h.intArg);
            // Add-pool dialog
            case FleetHitKind.OPEN_ADD_POOL -> {
                PoolTemplate template = parseEnum(PoolTemplate.class, h.strArg);
                // A missing or unknown template name opens the dialog with UP_YEN_3; a non-empty
                // strArg2 then sets the group after the dialog has been opened.
                a.openAddPool(template == null ? PoolTemplate.UP_YEN_3 : template);
                if (h.strArg2 != null && !h.strArg2.isEmpty()) a.setAddPoolGroup(h.strArg2);
            }
            case FleetHitKind.SET_ADD_POOL_TEMPLATE -> { PoolTemplate t = parseEnum(PoolTemplate.class, h.strArg); if (t != null) a.setAddPoolTemplate(t); }
            case FleetHitKind.SWAP_ADD_POOL_SLOT -> a.swapAddPoolSlot(h.intArg);
            case FleetHitKind.SET_ADD_POOL_GROUP -> { if (h.strArg != null) a.setAddPoolGroup(h.strArg); }
            case FleetHitKind.CREATE_POOL -> a.createPool(h.intArg != 0);
            case FleetHitKind.CLOSE_ADD_POOL -> a.closeAddPool();
            case FleetHitKind.SELECT_INVENTORY_TAB -> a.selectInventoryTab(h.intArg != 0);
            case FleetHitKind.POOL_LOGIN -> {
                // Like the account actions, both a valid action name and a pool id in strArg2 are
                // required.
                PoolLoginAction pla = parseEnum(PoolLoginAction.class, h.strArg);
                if (pla != null && h.strArg2 != null) a.poolLogin(h.strArg2, pla);
            }
            // Group detail / settings / footer
            case FleetHitKind.SET_GROUP_PAUSED -> { if (h.strArg != null) a.setGroupPaused(h.strArg, h.intArg != 0); }
            case FleetHitKind.SAVE_CURRENT_FILTER -> { if (h.strArg != null) a.saveCurrentFilter(h.strArg); }
            // Both strings are passed as they are, including null.
            case FleetHitKind.CREATE_PROFILE -> a.createProfile(h.strArg, h.strArg2);
            case FleetHitKind.DUPLICATE_PROFILE -> a.duplicateProfile(h.strArg);
            case FleetHitKind.RENAME_PROFILE -> a.renameProfile(h.strArg, h.strArg2);
            case FleetHitKind.DELETE_PROFILE -> a.deleteProfile(h.strArg);
            case FleetHitKind.ASSIGN_POOL_PROFILE -> a.assignPoolProfile(h.strArg, h.strArg2);
            case FleetHitKind.SELECT_POOL_SEAT -> a.selectPoolAutoSeat(h.intArg);
            case FleetHitKind.SELECT_POOL_AUTO_SUBGROUP -> { if (h.strArg != null) a.selectPoolAutoSubGroup(h.strArg); }
            case FleetHitKind.OPEN_CATALOG_PICKER -> {
                CatalogPickerKind kind = parseEnum(CatalogPickerKind.class, h.strArg);
                if (kind != null) a.openCatalogPicker(kind, h.strArg2);
            }
            // The option index comes from strArg and is -1 when missing or not a number.
            case FleetHitKind.SELECT_CATALOG_OPTION -> a.selectCatalogPickerOption(h.intArg, parseInt(h.strArg, -1));
            case FleetHitKind.CLOSE_CATALOG_PICKER -> a.closeCatalogPicker();
            // Field / member / sell scopes
            case FleetHitKind.EDIT_POOL_FIELD -> { if (h.strArg != null) a.editPoolField(snap != null && snap.pool != null ? snap.pool.poolId : null, h.strArg, h.strArg2); }
            case FleetHitKind.SELECT_FIELD_SECTION -> { FieldSection s = parseEnum(FieldSection.class, h.strArg); if (s != null) a.selectFieldSection(s); }
            // Without strArg2 the integer is sent as text, e.g. intArg 5 gives "5".
            case FleetHitKind.EDIT_PROFILE_FIELD -> { if (h.strArg != null) a.editField(h.strArg, h.strArg2 == null ? String.valueOf(h.intArg) : h.strArg2); }
            case FleetHitKind.OPEN_MEMBER_SWAP -> { if (h.strArg != null) a.openMemberSwap(h.strArg, h.intArg); }
            case FleetHitKind.ASSIGN_FROM_BENCH -> { if (h.strArg != null && h.strArg2 != null) a.assignFromBench(h.strArg, h.strArg2, h.intArg); }
            case FleetHitKind.MOVE_ACCOUNT -> { if (h.strArg != null && h.strArg2 != null) a.moveAccount(h.strArg, h.strArg2, h.intArg); }
            // The account is the hero tile's, or null when there is no hero.
            case FleetHitKind.EDIT_ACCOUNT_FIELD -> { if (h.strArg != null) a.editAccountField(heroAccount(snap), h.intArg, h.strArg, h.strArg2); }
            case FleetHitKind.PROMOTE_POOL_LEADER -> { if (h.strArg != null && h.strArg2 != null) a.promotePoolLeader(h.strArg, h.strArg2); }
            case FleetHitKind.MOVE_TO_LEADER -> { if (h.strArg != null && h.strArg2 != null) a.moveToLeader(h.strArg, h.strArg2); }
            case FleetHitKind.TOGGLE_LOOT_CELL -> a.toggleSellDropItem(h.intArg);
            case FleetHitKind.SELECT_LOOT_FILTER -> { if (h.strArg != null) a.selectLootFilter(h.strArg); }
            case FleetHitKind.CHANGE_ACTIVITY -> { if (h.strArg != null) a.changeActivity(h.strArg); }
            case FleetHitKind.SET_POOL_PAUSED -> { if (h.strArg != null) a.setPoolPaused(h.strArg, h.intArg != 0); }
            case FleetHitKind.PAUSE_ALL -> a.pauseAll();
            // intArg nonzero is passed as the boolean choice for the incident.
            case FleetHitKind.INCIDENT_ACTION -> { if (h.strArg != null) a.incidentAction(h.strArg, h.intArg != 0); }
            case FleetHitKind.RESUME_AUTO_HERE -> a.resumeAuto(false);
            case FleetHitKind.RESUME_AUTO_ANCHOR -> a.resumeAuto(true);
            // The third argument is strArg2 as an integer, -1 when missing or not a number.
            case FleetHitKind.SET_POOL_ANCHOR -> a.setPoolAnchor(h.strArg, h.intArg, parseInt(h.strArg2, -1));
            case FleetHitKind.RESOLVE_CONFLICT_CLOUD -> a.resolveConfigConflict(false);
            case FleetHitKind.RESOLVE_CONFLICT_LOCAL -> a.resolveConfigConflict(true);
            // Main quest setup modal
            case FleetHitKind.TOGGLE_MAIN_QUEST_AUTO -> {
                // Pool id order is strArg, then the snapshot's pool, then an empty id, unlike the
                // "P1" fallback used for pool commands.
                String poolId = h.strArg != null ? h.strArg
                        : (snap != null && snap.pool != null ? snap.pool.poolId : "");
                a.toggleMainQuestAuto(poolId, h.intArg != 0);
            }
            case FleetHitKind.MAIN_QUEST_MODAL_SELECT_CLASS -> a.selectMainQuestClass(h.intArg);
            case FleetHitKind.MAIN_QUEST_MODAL_NEXT -> a.proceedMainQuestModal();
            case FleetHitKind.MAIN_QUEST_MODAL_BACK -> a.backMainQuestModal();
            case FleetHitKind.MAIN_QUEST_MODAL_SELECT_ALLOC -> a.selectMainQuestAllocMode(h.intArg);
            // The step comes from strArg and is 0 when missing or not a number.
            case FleetHitKind.MAIN_QUEST_MODAL_STEP_PCT -> a.adjustMainQuestCustomPct(h.intArg, parseInt(h.strArg, 0));
            case FleetHitKind.MAIN_QUEST_MODAL_CONFIRM -> a.confirmMainQuestModal();
            case FleetHitKind.MAIN_QUEST_MODAL_CANCEL -> a.cancelMainQuestModal();
            case FleetHitKind.MAIN_QUEST_MODAL_TOGGLE_BOOSTER -> a.toggleMainQuestBooster(h.intArg);
            // Overview dashboard
            case FleetHitKind.SELECT_OVERVIEW_POOL -> { if (h.strArg != null) a.selectOverviewPool(h.strArg); }
            case FleetHitKind.SELECT_OVERVIEW_CHART_METRIC -> { if (h.strArg != null) a.selectOverviewChartMetric(h.strArg); }
            // Sidebar / inspector collapse
            case FleetHitKind.CYCLE_LEFT_SIDEBAR_MODE -> a.cycleLeftSidebarMode();
            case FleetHitKind.CYCLE_RIGHT_INSPECTOR_MODE -> a.cycleRightInspectorMode();
            default -> { }
        }
    }

    /**
     * The account of the pool screen's hero tile, or null without a hero.
     */
    private static String heroAccount(FleetUiSnapshot snap) {
        // A hero slot below 1 means no hero, so slot numbers are treated as starting at 1.
        if (snap == null || snap.pool == null || snap.pool.heroSlot < 1) return null;
        // Linear scan that returns the first tile whose slot equals the hero slot.
        for (StageTile tile : snap.pool.tiles) {
            if (tile.slot == snap.pool.heroSlot) return tile.accountId;
        }
        // A hero slot with no matching tile also yields null.
        return null;
    }

    /**
     * Case-sensitive lookup by constant name: null, empty or unknown names give null, since
     * Enum.valueOf throws IllegalArgumentException for an unknown name; e.g. "OBSERVE" matches,
     * "observe" does not.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        // The empty check avoids the exception path for blank payloads.
        if (name == null || name.isEmpty()) return null;
        try { return Enum.valueOf(type, name); } catch (IllegalArgumentException ignored) { return null; }
    }

    private static int parseInt(String value, int fallback) {
        // Null and empty return the fallback before trim is reached.
        if (value == null || value.isEmpty()) return fallback;
        // Surrounding spaces are trimmed, so " 12 " gives 12, while "1.5", "abc" or a blank " "
        // (empty after trimming) give the fallback.
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException ignored) { return fallback; }
    }
}

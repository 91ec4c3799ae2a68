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

/**
 * Map a hit-box code + payload onto a {@link FleetUiActions} call.
 */
final class FleetActionHits {

    private FleetActionHits() {}

    /**
     * Translates one hit box into at most one FleetUiActions call, chosen by h.kind. Unknown kinds
     * do nothing. snap may be null, and every read of it is guarded. The call runs in a span of
     * its own (in the click's trace), which the commands it submits and the HTTP calls it makes share.
     */
    public static void forward(FleetCanvas.HitBox h, FleetUiActions a, FleetUiSnapshot snap) {
        try (TraceContext trace = TraceContext.open(null, null)) {
            act(h, a, snap);
        }
    }

    private static void act(FleetCanvas.HitBox h, FleetUiActions a, FleetUiSnapshot snap) {
        switch (h.kind) {
            case 1 -> a.navigate(FleetRoute.OVERVIEW);
            case 2 -> a.navigate(FleetRoute.ROSTER);
            case 3 -> a.navigate(FleetRoute.ACCOUNTS);
            case 4 -> {
                // The group tab is chosen before navigating, so the profiles page opens on it. A
                // null or empty strArg keeps the current tab.
                if (h.strArg != null && !h.strArg.isEmpty()) a.selectGroupTab(h.strArg);
                a.navigate(FleetRoute.PROFILES);
            }
            case 6 -> a.navigate(FleetRoute.ONBOARDING);
            case 5 -> a.openRescue();
            case 10 -> a.openPool(h.strArg != null ? h.strArg : "P1");
            case 12 -> a.backToGrid();
            case 11 -> {
                // The pool is opened before focusing, so the focus applies inside that pool. A
                // positive intArg selects a tile and wins over strArg; the account id is used only
                // when intArg is 0 or negative.
                if (h.strArg2 != null) a.openPool(h.strArg2); // open the pool first
                if (h.intArg > 0)      a.focusTile(h.intArg);
                else if (h.strArg != null && !h.strArg.isEmpty()) a.focusAccount(h.strArg);
            }
            case 35 -> {
                PoolCommand cmd = parseEnum(PoolCommand.class, h.strArg);
                if (cmd != null) {
                    // The pool id comes from the hit box first, then the snapshot's current pool,
                    // and finally "P1". An unknown command name sends nothing.
                    String pid = h.strArg2 != null ? h.strArg2
                            : (snap != null && snap.pool != null ? snap.pool.poolId : "P1");
                    a.poolCommand(pid, cmd);
                }
            }
            case 34 -> a.openSlotsOnWeb();
            case 53 -> a.openLinkHistory();
            case 15 -> a.setHandover(HandoverMode.OBSERVE);
            case 16 -> a.setHandover(HandoverMode.ASSISTED);
            case 17 -> a.setHandover(HandoverMode.FULL_MANUAL);
            case 18 -> {
                // A missing snapshot or shell counts as theater off, so the click turns theater
                // on.
                boolean current = snap != null && snap.shell != null && snap.shell.theater;
                a.setTheater(!current);
            }
            case 21 -> a.selectProfile(h.strArg);
            case 22 -> a.selectGroupTab(h.strArg);
            case 23 -> a.applyGroupChanges();
            case 24 -> a.discardGroupChanges();
            case 25 -> a.selectFilter(h.strArg);
            case 26 -> a.toggleAccountSelected(h.strArg);
            case 27 -> a.clearSelection();
            case 28 -> a.startBatchLink();
            case 29 -> a.cancelBatchLink();
            // Only the exact string "bg" closes the dialog in the background mode. Null or any
            // other value passes false.
            case 30 -> a.closeLinkDialog("bg".equals(h.strArg));
            case 45 -> a.openLinkOnThisDevice();
            case 46 -> a.copyLinkUrl();
            case 47 -> a.setLinkFillPools(h.intArg != 0);
            case 48 -> {
                OnboardingAction oa = parseEnum(OnboardingAction.class, h.strArg);
                if (oa != null) a.onboardingAction(oa);
            }
            case 96 -> { if (h.strArg != null) a.toggleRule(h.strArg, h.intArg != 0); }
            case 97 -> a.toggleRuleMenu(h.intArg != 0);
            case 98 -> { RuleTemplate t = parseEnum(RuleTemplate.class, h.strArg); if (t != null) a.addRuleFromTemplate(t); }
            case 99 -> { if (h.strArg != null) a.removeRule(h.strArg); }
            case 49 -> {
                AccountAction aa = parseEnum(AccountAction.class, h.strArg);
                // Both a known action name and an account id are required. Otherwise the click is
                // dropped.
                if (aa != null && h.strArg2 != null) a.accountAction(h.strArg2, aa);
            }
            case 61 -> {
                AccountLoginAction la = parseEnum(AccountLoginAction.class, h.strArg);
                if (la != null && h.strArg2 != null) a.accountLogin(h.strArg2, la);
            }
            case 50 -> a.loginAll();
            case 93 -> a.editScheduleBlock(h.strArg);
            case 95 -> a.removeScheduleBlock(h.strArg);
            case 94 -> {
                // Payload: start|end|action|profile, pipe-separated; missing parts fall back to defaults.
                String[] parts = (h.strArg2 == null
                        ? "08:00|12:00|APPLY_PROFILE|up-yen" : h.strArg2).split("\\|", -1);
                // The -1 limit keeps trailing empty fields. "09:30|10:00|RUN|" gives four parts,
                // and the empty fourth part becomes a null payload. "09:30|10:00" gives two parts,
                // so the action falls back to APPLY_PROFILE and the payload is null.
                String start = parts.length > 0 ? parts[0] : "08:00";
                String end = parts.length > 1 ? parts[1] : "12:00";
                // A misspelled action name parses to null and is replaced by APPLY_PROFILE below,
                // so a bad payload still saves a block.
                ScheduleAction action = parts.length > 2
                        ? parseEnum(ScheduleAction.class, parts[2]) : ScheduleAction.APPLY_PROFILE;
                String payload = parts.length > 3 && !parts[3].isEmpty() ? parts[3] : null;
                a.upsertScheduleBlock(h.strArg, start, end,
                        action == null ? ScheduleAction.APPLY_PROFILE : action, payload);
            }
            // Exactly one flag can be true. "profile" gives (true, false), "role" gives (false,
            // true), and any other value gives (false, false).
            case 103 -> a.toggleBulkMenu("profile".equals(h.strArg), "role".equals(h.strArg));
            case 104 -> { if (h.strArg != null) a.bulkApplyProfile(h.strArg); }
            case 105 -> { if (h.strArg != null) a.bulkChangeRole(h.strArg); }
            case 62 -> a.pageAccounts(h.intArg);
            case 60 -> {
                if (h.strArg != null) a.focusAccount(h.strArg);
            }
            case 73 -> {
                BulkCommand command = parseEnum(BulkCommand.class, h.strArg);
                if (command != null) a.bulkCommand(command);
            }
            case 106 -> a.clearAccountOverride(h.intArg);
            // Add-pool dialog
            case 63 -> {
                PoolTemplate template = parseEnum(PoolTemplate.class, h.strArg);
                // A missing or unknown template opens the dialog with UP_YEN_3. The group is
                // applied only after the dialog is opened.
                a.openAddPool(template == null ? PoolTemplate.UP_YEN_3 : template);
                if (h.strArg2 != null && !h.strArg2.isEmpty()) a.setAddPoolGroup(h.strArg2);
            }
            case 64 -> { PoolTemplate t = parseEnum(PoolTemplate.class, h.strArg); if (t != null) a.setAddPoolTemplate(t); }
            case 65 -> a.swapAddPoolSlot(h.intArg);
            case 66 -> { if (h.strArg != null) a.setAddPoolGroup(h.strArg); }
            case 67 -> a.createPool(h.intArg != 0);
            case 68 -> a.closeAddPool();
            case 69 -> a.selectInventoryTab(h.intArg != 0);
            case 72 -> {
                PoolLoginAction pla = parseEnum(PoolLoginAction.class, h.strArg);
                if (pla != null && h.strArg2 != null) a.poolLogin(h.strArg2, pla);
            }
            // Group detail / settings / footer
            case 107 -> { if (h.strArg != null) a.setGroupPaused(h.strArg, h.intArg != 0); }
            case 108 -> { if (h.strArg != null) a.saveCurrentFilter(h.strArg); }
            case 87 -> a.createProfile(h.strArg, h.strArg2);
            case 88 -> a.duplicateProfile(h.strArg);
            case 89 -> a.renameProfile(h.strArg, h.strArg2);
            case 90 -> a.deleteProfile(h.strArg);
            case 91 -> a.assignPoolProfile(h.strArg, h.strArg2);
            case 111 -> a.selectPoolAutoSeat(h.intArg);
            case 112 -> { if (h.strArg != null) a.selectPoolAutoSubGroup(h.strArg); }
            case 100 -> {
                CatalogPickerKind kind = parseEnum(CatalogPickerKind.class, h.strArg);
                if (kind != null) a.openCatalogPicker(kind, h.strArg2);
            }
            // A missing or non-numeric option value arrives as -1.
            case 101 -> a.selectCatalogPickerOption(h.intArg, parseInt(h.strArg, -1));
            case 102 -> a.closeCatalogPicker();
            // Field / member / sell scopes
            case 113 -> { if (h.strArg != null) a.editPoolField(snap != null && snap.pool != null ? snap.pool.poolId : null, h.strArg, h.strArg2); }
            case 85 -> { FieldSection s = parseEnum(FieldSection.class, h.strArg); if (s != null) a.selectFieldSection(s); }
            // Without a text value, the numeric payload is sent as text, so intArg 5 becomes "5".
            case 86 -> { if (h.strArg != null) a.editField(h.strArg, h.strArg2 == null ? String.valueOf(h.intArg) : h.strArg2); }
            case 83 -> { if (h.strArg != null) a.openMemberSwap(h.strArg, h.intArg); }
            case 75 -> { if (h.strArg != null && h.strArg2 != null) a.assignFromBench(h.strArg, h.strArg2, h.intArg); }
            case 74 -> { if (h.strArg != null && h.strArg2 != null) a.moveAccount(h.strArg, h.strArg2, h.intArg); }
            case 114 -> { if (h.strArg != null) a.editAccountField(heroAccount(snap), h.intArg, h.strArg, h.strArg2); }
            case 81 -> { if (h.strArg != null && h.strArg2 != null) a.promotePoolLeader(h.strArg, h.strArg2); }
            case 82 -> { if (h.strArg != null && h.strArg2 != null) a.moveToLeader(h.strArg, h.strArg2); }
            case 37 -> a.toggleSellDropItem(h.intArg);
            case 70 -> { if (h.strArg != null) a.selectLootFilter(h.strArg); }
            case 76 -> { if (h.strArg != null) a.changeActivity(h.strArg); }
            case 77 -> { if (h.strArg != null) a.setPoolPaused(h.strArg, h.intArg != 0); }
            case 78 -> a.pauseAll();
            case 71 -> { if (h.strArg != null) a.incidentAction(h.strArg, h.intArg != 0); }
            case 42 -> a.resumeAuto(false);
            case 43 -> a.resumeAuto(true);
            case 92 -> a.setPoolAnchor(h.strArg, h.intArg, parseInt(h.strArg2, -1));
            case 39 -> a.resolveConfigConflict(false);
            case 40 -> a.resolveConfigConflict(true);
            // Main quest setup modal
            case 115 -> {
                String poolId = h.strArg != null ? h.strArg
                        : (snap != null && snap.pool != null ? snap.pool.poolId : "");
                a.toggleMainQuestAuto(poolId, h.intArg != 0);
            }
            case 116 -> a.selectMainQuestClass(h.intArg);
            case 117 -> a.proceedMainQuestModal();
            case 118 -> a.backMainQuestModal();
            case 119 -> a.selectMainQuestAllocMode(h.intArg);
            case 120 -> a.adjustMainQuestCustomPct(h.intArg, parseInt(h.strArg, 0));
            case 121 -> a.confirmMainQuestModal();
            case 122 -> a.cancelMainQuestModal();
            case 123 -> a.toggleMainQuestBooster(h.intArg);
            // Overview dashboard
            case 203 -> { if (h.strArg != null) a.selectOverviewPool(h.strArg); }
            case 204 -> { if (h.strArg != null) a.selectOverviewChartMetric(h.strArg); }
            // Sidebar / inspector collapse
            case 201 -> a.cycleLeftSidebarMode();
            case 202 -> a.cycleRightInspectorMode();
            default -> { }
        }
    }

    /**
     * The account of the pool screen's hero tile, or null without a hero.
     */
    private static String heroAccount(FleetUiSnapshot snap) {
        if (snap == null || snap.pool == null || snap.pool.heroSlot < 1) return null;
        for (StageTile tile : snap.pool.tiles) {
            if (tile.slot == snap.pool.heroSlot) return tile.accountId;
        }
        return null;
    }

    /**
     * Matches constant names exactly, case included. Null, empty or unknown names give null
     * instead of throwing.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        if (name == null || name.isEmpty()) return null;
        try { return Enum.valueOf(type, name); } catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Surrounding whitespace is trimmed. Null, empty, non-numeric or out-of-int-range text all
     * yield the fallback.
     */
    private static int parseInt(String value, int fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException ignored) { return fallback; }
    }
}

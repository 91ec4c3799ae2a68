package xyz.torravia.multi.ui.fleet.presenter;

import com.badlogic.gdx.Gdx;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import xyz.torravia.multi.PlatformRequests;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountIssue;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountRow;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.ChatModel;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.GroupSection;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.HeroPanel;
import xyz.torravia.multi.ui.fleet.model.Incident;
import xyz.torravia.multi.ui.fleet.model.IncidentRow;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.LinkAccountRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.NavGroup;
import xyz.torravia.multi.ui.fleet.model.NavPool;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolLoginRow;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RescueModel;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.RuleRow;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TemplateChoice;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;

/**
 * The fleet console's presenter: takes the console's clicks ({@link FleetUiActions}), the link and
 * accounts flows ({@link LinkScreens}) and the host side effects ({@link LinkHostActions}), acts
 * through the control plane, and builds a fresh immutable {@link FleetUiSnapshot} whenever the
 * plane's {@link #version()}, the kernel's focus or the console's own state changes.
 */
public final class FleetConsolePresenter implements FleetUiActions, LinkScreens, LinkHostActions {
    static final int ACCOUNTS_PAGE_SIZE = 20;
    /** The chat channels the console offers, by index: labels and the channel names the game takes. */
    private static final String[] CHAT_CHANNELS = {"Thế giới", "Đội", "Bang"};
    private static final String[] CHAT_CHANNEL_NAMES = {"WORLD", "PARTY", "CLAN"};

    private final FleetControlPlane plane;
    private final SessionHostKernel kernel;
    private final LinkControlPlaneState data;
    private final FleetLogsView logs;
    private final ZoneId zone = ZoneId.systemDefault();

    // Console state; every change bumps uiVersion so the next snapshot() rebuilds.
    private long uiVersion;
    private FleetRoute route = FleetRoute.OVERVIEW;
    private String poolId;
    private String soloAccount;
    private int heroSlot;
    private HandoverMode handover = HandoverMode.OBSERVE;
    private boolean theater;
    private SidebarMode leftMode = SidebarMode.PINNED;
    private SidebarMode rightMode = SidebarMode.PINNED;
    private String groupTab;
    private String draftProfileId;
    private boolean ruleMenuOpen;
    private boolean bulkProfileMenu;
    private boolean bulkRoleMenu;
    private String filterId;
    private final Set<String> selectedAccounts = new LinkedHashSet<>();
    private int accountsPage;
    private final Set<String> pausedPools = new LinkedHashSet<>();
    private final Set<String> pausedGroups = new LinkedHashSet<>();
    private final Set<String> dismissedAlerts = new LinkedHashSet<>();
    private int chatChannel;
    private int blockSeq;
    // Add-pool dialog; open while addPoolTemplate is set.
    private PoolTemplate addPoolTemplate;
    private String addPoolGroup;
    private final List<String> addPoolAccounts = new ArrayList<>();

    // Device link session.
    private DeviceLinkClient.Session linkSession;
    private String linkCode;
    private String linkUrl;
    private String linkStatus;
    private FleetTone linkTone = FleetTone.INFO;
    private int linkStep;
    private boolean linkFillPools = true;
    private final List<String> linkedAccounts = new ArrayList<>();
    private String lastLinkText;

    private long builtKey = Long.MIN_VALUE;
    private long revision;
    private FleetUiSnapshot snapshot;

    /**
     * @param plane   the control plane the console acts through
     * @param kernel  the kernel under the plane, whose focus and stage follow the pool screen
     * @param dataDir the plane's data directory, where the logs view exports its bundles
     */
    public FleetConsolePresenter(FleetControlPlane plane, SessionHostKernel kernel, Path dataDir) {
        this.plane = plane;
        this.kernel = kernel;
        this.data = new LinkControlPlaneState(plane);
        this.logs = new FleetLogsView(this, plane, dataDir, new UrlConnectionLinkHttp());
    }

    /** The terminal logs view over the plane's event log. */
    public FleetLogsView logs() {
        return logs;
    }

    // ------------------------------------------------------------------ snapshot

    /** The current snapshot, rebuilt first when the plane, the kernel or the console changed. */
    public synchronized FleetUiSnapshot snapshot() {
        long key = version() * 31L + kernel.focusedSlot();
        for (int slot : plane.model().openSlots()) {
            SessionTelemetrySnapshot t = kernel.snapshot(slot);
            key = key * 31L + slot + (t == null ? 0L : t.publishedAtMs());
        }
        key = key * 31L + uiVersion;
        if (snapshot == null || key != builtKey) {
            builtKey = key;
            snapshot = build(++revision);
        }
        return snapshot;
    }

    private FleetUiSnapshot build(long rev) {
        TopologySnapshot topo = data.topology();
        FleetModel model = plane.model();
        List<AlertEvent> alerts = new ArrayList<>();
        for (AlertEvent a : model.activeAlerts()) {
            if (a.active() && !dismissedAlerts.contains(a.alertId())) alerts.add(a);
        }
        RescueModel rescue = rescue(rev, alerts);
        int online = 0, total = 0;
        long yen = 0;
        for (FleetPool pool : topo.pools()) {
            for (PoolSlot s : pool.slots()) {
                total++;
                SessionTelemetrySnapshot t = telemetry(s.accountId());
                if (t != null && t.loginState() == LoginState.IN_GAME) {
                    online++;
                    yen += t.yenEarnedThisHour();
                }
            }
        }
        List<Kpi> kpis = Arrays.asList(new Kpi("Online", online + "/" + total),
                new Kpi("Cần cứu", String.valueOf(rescue.rows.size())), new Kpi("Yên/giờ", String.valueOf(yen)));
        List<NavGroup> nav = new ArrayList<>();
        List<GroupSection> sections = new ArrayList<>();
        List<RosterGroupSection> rosterGroups = new ArrayList<>();
        for (FleetGroup g : topo.groups()) {
            List<NavPool> navPools = new ArrayList<>();
            List<PoolCard> cards = new ArrayList<>();
            for (String id : g.poolIds()) {
                FleetPool pool = pool(topo, id);
                if (pool == null) continue;
                int on = 0;
                for (PoolSlot s : pool.slots()) {
                    SessionTelemetrySnapshot t = telemetry(s.accountId());
                    if (t != null && t.loginState() == LoginState.IN_GAME) on++;
                }
                navPools.add(new NavPool(pool.id(), pool.name(), on + "/" + pool.slots().size(),
                        on == 0 ? FleetTone.IDLE : on == pool.slots().size() ? FleetTone.OK : FleetTone.WARN));
                cards.add(card(pool, alerts));
            }
            nav.add(new NavGroup(g.id(), g.name(), navPools));
            sections.add(new GroupSection(g.id(), g.name(), cards.size() + " pool", cards));
            rosterGroups.add(new RosterGroupSection(g.id(), g.name(), cards));
        }
        AlertEvent worst = null;
        for (AlertEvent a : alerts) {
            if (a.cause().isRescueIncident() && (worst == null || a.tier() > worst.tier())) worst = a;
        }
        Incident incident = worst == null ? null : new Incident(alertTitle(worst) + " · " + slotName(worst.slot()),
                worst.tier() >= 3 ? FleetTone.DANGER : FleetTone.WARN, "Mở cứu hộ");
        String link = data.linkAvailable() ? "online" : "offline";
        ShellModel shell = new ShellModel(rev, route, poolId, rescue.rows.size(), nav,
                "Kernel: " + model.openSlots().length + " phiên mở\nLink: " + link,
                theater, accountIssueCount(), leftMode, rightMode);
        OverviewModel overview = new OverviewModel(rev, "Tổng quan", online + "/" + total + " online", kpis,
                incident, filterChips(topo), sections);
        AccountsModel accounts = accounts(null);
        return new FleetUiSnapshot(rev, shell, overview, poolScreen(rev, topo, alerts), profiles(rev, topo),
                roster(rev, topo, rosterGroups), rescue, accounts, link(null), onboarding(null), conflict(null));
    }

    private SessionTelemetrySnapshot telemetry(String accountId) {
        int slot = data.slotOfAccount(accountId);
        return slot > 0 ? data.telemetry(slot) : null;
    }

    private static FleetPool pool(TopologySnapshot topo, String id) {
        for (FleetPool p : topo.pools()) {
            if (p.id().equals(id)) return p;
        }
        return null;
    }

    private static FleetGroup group(TopologySnapshot topo, String id) {
        for (FleetGroup g : topo.groups()) {
            if (g.id().equals(id)) return g;
        }
        return topo.groups().isEmpty() || id != null ? null : topo.groups().get(0);
    }

    private FleetTone tone(SessionTelemetrySnapshot t, int slot, List<AlertEvent> alerts) {
        if (t == null || t.loginState() == LoginState.OFFLINE) return FleetTone.IDLE;
        for (AlertEvent a : alerts) {
            if (a.slot() == slot && a.cause().isBlockingRescue()) return FleetTone.DANGER;
        }
        for (AlertEvent a : alerts) {
            if (a.slot() == slot) return FleetTone.WARN;
        }
        return t.loginState() == LoginState.IN_GAME ? FleetTone.OK : FleetTone.WARN;
    }

    private static String activity(SessionTelemetrySnapshot t) {
        if (t == null || t.loginState() == LoginState.OFFLINE) return "Ngoại tuyến";
        if (t.loginState() != LoginState.IN_GAME) return "Đang đăng nhập";
        switch (t.autoActivity()) {
            case HUNTING: return "Săn quái";
            case PAUSED: return "Tạm dừng";
            case RETURNING: return "Về làng";
            case CAVE: return "Hang động";
            case ATTENDANCE: return "Điểm danh";
            case DAILY_QUEST: return "NV hằng ngày";
            case TA_THU: return "Tà thú";
            case MAIN_QUEST: return "Chính tuyến";
            case UPKEEP: return "Tiếp tế";
            default: return "Đứng yên";
        }
    }

    private static int percent(int value, int max) {
        return max <= 0 ? 0 : Math.max(0, Math.min(100, value * 100 / max));
    }

    private PoolCard card(FleetPool pool, List<AlertEvent> alerts) {
        List<AvatarChip> avatars = new ArrayList<>();
        String doing = "Chưa đăng nhập";
        for (PoolSlot s : pool.slots()) {
            int slot = data.slotOfAccount(s.accountId());
            SessionTelemetrySnapshot t = slot > 0 ? data.telemetry(slot) : null;
            avatars.add(new AvatarChip(s.accountId(), tone(t, slot, alerts), s.role() == PartyRole.LEADER));
            if (t != null && (s.role() == PartyRole.LEADER || "Chưa đăng nhập".equals(doing))) doing = activity(t);
        }
        return new PoolCard(pool.id(), avatars, doing, pool.id().toUpperCase(Locale.ROOT) + " (0% tổng đội)");
    }

    private StageTile tile(String accountId, PartyRole role, boolean solo, List<AlertEvent> alerts) {
        int slot = data.slotOfAccount(accountId);
        SessionTelemetrySnapshot t = slot > 0 ? data.telemetry(slot) : null;
        String name = t != null && !t.characterName().isEmpty() ? t.characterName() : accountId;
        return new StageTile(accountId, Math.max(0, slot), solo ? "SOLO" : role.name(), role == PartyRole.LEADER,
                name, activity(t), t == null ? null : t.mapName(), tone(t, slot, alerts),
                t == null ? 0 : percent(t.hp(), t.maxHp()), t == null ? 0 : percent(t.mp(), t.maxMp()));
    }

    private PoolScreenModel poolScreen(long rev, TopologySnapshot topo, List<AlertEvent> alerts) {
        FleetPool pool = poolId == null ? null : pool(topo, poolId);
        if (pool == null && soloAccount == null) return null;
        List<StageTile> tiles = new ArrayList<>();
        if (pool != null) {
            for (PoolSlot s : pool.slots()) tiles.add(tile(s.accountId(), s.role(), false, alerts));
        } else {
            tiles.add(tile(soloAccount, PartyRole.LEADER, true, alerts));
        }
        StageTile hero = null;
        for (StageTile t : tiles) {
            if (heroSlot > 0 && t.slot == heroSlot) hero = t;
        }
        int hs = hero == null ? 0 : heroSlot;
        SessionTelemetrySnapshot ht = hs > 0 ? data.telemetry(hs) : null;
        HeroPanel heroPanel = hero == null ? null : new HeroPanel(hero.name, hero.caption,
                handover == HandoverMode.OBSERVE ? "Chỉ xem" : handover == HandoverMode.ASSISTED ? "Hỗ trợ điều khiển" : "Điều khiển tay",
                hero.roleBadge, pool == null || pool.profileId() == null ? "—" : pool.profileId(),
                topo.overridesOf(hero.accountId).isEmpty() ? null : topo.overridesOf(hero.accountId).size() + " ghi đè");
        ChatModel chat = new ChatModel(Arrays.asList(CHAT_CHANNELS), chatChannel, "Nhập tin nhắn…",
                ht != null && ht.loginState() == LoginState.IN_GAME);
        int now = Schedule.minuteOfDay(System.currentTimeMillis(), zone);
        List<TimelineBlock> blocks = new ArrayList<>();
        String nowText = "Không có lịch", nextText = "—";
        Schedule schedule = pool != null ? pool.schedule() : Schedule.EMPTY;
        for (ScheduleBlock b : schedule.blocks()) {
            boolean active = b.activeAt(now);
            blocks.add(new TimelineBlock(b.startMinute(), b.endMinute(), b.label(), active ? FleetTone.OK : FleetTone.INFO));
            if (active) nowText = b.label();
            else if ("—".equals(nextText) && b.startMinute() > now) nextText = Schedule.formatMinutes(b.startMinute()) + " " + b.label();
        }
        return new PoolScreenModel(rev, pool == null ? "" : pool.id(), pool == null ? hero == null ? soloAccount : hero.name : pool.name(),
                pool == null, pool != null && pausedPools.contains(pool.id()), hs, handover, tiles, heroPanel, chat,
                new ActivityCard(nowText, nextText, blocks, now));
    }

    private ProfilesModel profiles(long rev, TopologySnapshot topo) {
        FleetGroup g = group(topo, groupTab);
        List<GroupTab> tabs = new ArrayList<>();
        for (FleetGroup each : topo.groups()) tabs.add(new GroupTab(each.id(), each.name()));
        String current = g == null ? null : g.profileId();
        String selected = draftProfileId != null ? draftProfileId : current;
        List<LibraryRow> library = library(topo, current);
        List<RuleRow> rules = new ArrayList<>();
        List<ScheduleRow> rows = new ArrayList<>();
        if (g != null) {
            for (ReactiveRule r : g.rules()) rules.add(new RuleRow(r.id(), r.name(), r.enabled(), r.locked()));
            scheduleRows(rows, g.schedule(), "Nhóm " + g.name());
        }
        FleetPool pool = poolId == null ? null : pool(topo, poolId);
        if (pool != null) scheduleRows(rows, pool.schedule(), "Pool " + pool.name());
        return new ProfilesModel(rev, tabs, g == null ? null : g.id(), library, selected,
                selected != null && !selected.equals(current), g != null && pausedGroups.contains(g.id()),
                rules, ruleMenuOpen, rows);
    }

    private static void scheduleRows(List<ScheduleRow> rows, Schedule schedule, String scope) {
        for (ScheduleBlock b : schedule.blocks()) {
            rows.add(new ScheduleRow(b.id(), Schedule.formatMinutes(b.startMinute()), Schedule.formatMinutes(b.endMinute()),
                    AutoDefaults.inferScheduleAction(b), b.profileId(), b.label(), scope));
        }
    }

    private static List<LibraryRow> library(TopologySnapshot topo, String current) {
        List<LibraryRow> rows = new ArrayList<>();
        for (ConfigProfile p : topo.profiles()) {
            int used = 0;
            for (FleetGroup g : topo.groups()) if (p.id().equals(g.profileId())) used++;
            for (FleetPool pool : topo.pools()) if (p.id().equals(pool.profileId())) used++;
            rows.add(new LibraryRow(p.id(), p.name(), used + " nơi dùng", p.id().equals(current), p.builtin()));
        }
        return rows;
    }

    private RosterModel roster(long rev, TopologySnapshot topo, List<RosterGroupSection> groups) {
        List<AvatarChip> bench = new ArrayList<>();
        for (String account : benchAccounts(topo)) bench.add(new AvatarChip(account, FleetTone.IDLE, false));
        return new RosterModel(rev, "Đội hình", topo.pools().size() + " pool", bench.size() + " tài khoản chưa vào pool",
                bench, groups, addPool(topo, bench.size()), library(topo, null), bulkProfileMenu, bulkRoleMenu);
    }

    private AddPoolModel addPool(TopologySnapshot topo, int benchSize) {
        if (addPoolTemplate == null) return null;
        List<TemplateChoice> templates = new ArrayList<>();
        for (PoolTemplate t : PoolTemplate.values()) {
            templates.add(new TemplateChoice(t, templateLabel(t), seats(t) + " tài khoản · hồ sơ " + templateProfile(t)));
        }
        List<AddPoolSlot> slots = new ArrayList<>();
        for (int i = 0; i < addPoolAccounts.size(); i++) {
            slots.add(new AddPoolSlot(i == 0 ? "Đội trưởng" : "Thành viên", addPoolAccounts.get(i), addPoolAccounts.get(i), ""));
        }
        List<GroupTab> tabs = new ArrayList<>();
        for (FleetGroup g : topo.groups()) tabs.add(new GroupTab(g.id(), g.name()));
        return new AddPoolModel(addPoolTemplate, templates, slots, "Hàng chờ: " + benchSize, tabs,
                addPoolGroup == null ? "" : addPoolGroup, "Pool " + topo.nextPoolNumber(), "Kế thừa lịch và rule của nhóm",
                "Tạo pool", null);
    }

    private static int seats(PoolTemplate t) {
        return t == PoolTemplate.SOLO ? 1 : 3;
    }

    private static String templateProfile(PoolTemplate t) {
        return t == PoolTemplate.UP_DO_3 ? AutoDefaults.PROFILE_UP_DO : AutoDefaults.PROFILE_UP_YEN;
    }

    private static String templateLabel(PoolTemplate t) {
        switch (t) {
            case UP_YEN_3: return "Up Yên ×3";
            case UP_DO_3: return "Up Đồ ×3";
            default: return "Solo";
        }
    }

    /** Linked accounts of this device that sit in no pool. */
    private List<String> benchAccounts(TopologySnapshot topo) {
        List<String> out = new ArrayList<>();
        for (String account : heldAccounts()) {
            if (topo.poolOfAccount(account) == null) out.add(account);
        }
        return out;
    }

    private RescueModel rescue(long rev, List<AlertEvent> alerts) {
        List<IncidentRow> rows = new ArrayList<>();
        for (AlertEvent a : alerts) {
            if (!a.cause().isRescueIncident()) continue;
            rows.add(new IncidentRow(a.alertId(), a.tier(), a.tier() >= 3 ? FleetTone.DANGER : FleetTone.WARN,
                    alertTitle(a) + " · " + slotName(a.slot()), a.detail() == null ? "" : a.detail(),
                    Schedule.formatMinutes(Schedule.minuteOfDay(a.raisedAtMs(), zone)),
                    a.cause() == AlertCause.DISCONNECTED ? "Kết nối lại" : "Tiếp tục Auto", "Bỏ qua"));
        }
        return new RescueModel(rev, "Cứu hộ", rows.size() + " sự cố", rows);
    }

    private static String alertTitle(AlertEvent a) {
        switch (a.cause()) {
            case DISCONNECTED: return "Mất kết nối";
            case DEATH_LOOP: return "Chết liên tục";
            case DIALOG_STUCK: return "Kẹt hộp thoại";
            case CAPTCHA: return "Captcha";
            case SLOT_REVOKED: return "Slot bị thu hồi";
            case SESSION_CRASHED: return "Phiên bị lỗi";
            case BAG_NEARLY_FULL: return "Túi gần đầy";
            case LEADER_ZONE_MISMATCH: return "Lệch khu với đội trưởng";
            case SLOT_EXPIRING: return "Slot sắp hết hạn";
            default: return a.cause().name();
        }
    }

    private String slotName(int slot) {
        SessionTelemetrySnapshot t = slot > 0 ? data.telemetry(slot) : null;
        return t != null && !t.characterName().isEmpty() ? t.characterName() : "slot " + slot;
    }

    private List<FilterChip> filterChips(TopologySnapshot topo) {
        List<FilterChip> chips = new ArrayList<>();
        for (AccountFilter f : topo.filters()) {
            chips.add(new FilterChip(f.id(), f.name(), String.valueOf(filtered(f).size()), f.id().equals(filterId)));
        }
        return chips;
    }

    private static List<String> filtered(AccountFilter f) {
        String ids = f.criteria().get("accounts");
        return ids == null || ids.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(ids.split(","));
    }

    // ------------------------------------------------------------------ LinkScreens models

    @Override
    public synchronized AccountsModel accounts(AccountsModel model) {
        TopologySnapshot topo = data.topology();
        AccountFilter active = null;
        for (AccountFilter f : topo.filters()) if (f.id().equals(filterId)) active = f;
        List<String> all = new ArrayList<>();
        for (FleetPool p : topo.pools()) for (PoolSlot s : p.slots()) all.add(s.accountId());
        for (String a : benchAccounts(topo)) all.add(a);
        if (active != null) all.retainAll(filtered(active));
        int pages = Math.max(1, (all.size() + ACCOUNTS_PAGE_SIZE - 1) / ACCOUNTS_PAGE_SIZE);
        int page = Math.max(0, Math.min(pages - 1, accountsPage));
        List<AccountRow> rows = new ArrayList<>();
        for (String account : all.subList(Math.min(all.size(), page * ACCOUNTS_PAGE_SIZE),
                Math.min(all.size(), (page + 1) * ACCOUNTS_PAGE_SIZE))) {
            int slot = data.slotOfAccount(account);
            SessionTelemetrySnapshot t = slot > 0 ? data.telemetry(slot) : null;
            FleetPool pool = topo.poolOfAccount(account);
            boolean on = t != null && t.loginState() != LoginState.OFFLINE;
            rows.add(new AccountRow(account, t != null && !t.characterName().isEmpty() ? t.characterName() : account,
                    account, t == null || t.level() == 0 ? "" : "Lv." + t.level(),
                    pool == null ? "Hàng chờ" : pool.id() + " · " + pool.name(), slot > 0 ? "#" + slot : "",
                    activity(t), on ? FleetTone.OK : FleetTone.IDLE,
                    on ? AccountLoginAction.LOGOUT : AccountLoginAction.LOGIN, on ? "Đăng xuất" : "Đăng nhập"));
        }
        List<AccountIssue> issues = issues();
        List<PoolLoginRow> pools = new ArrayList<>();
        for (FleetPool p : topo.pools()) {
            int on = 0;
            for (PoolSlot s : p.slots()) if (data.loginState(s.accountId()) != LoginState.OFFLINE) on++;
            pools.add(new PoolLoginRow(p.id(), p.name(), on + "/" + p.slots().size() + " online",
                    on == 0 ? FleetTone.IDLE : FleetTone.OK, on == 0 ? PoolLoginAction.LOGIN : PoolLoginAction.LOGOUT,
                    on == 0 ? "Đăng nhập pool" : "Đăng xuất pool"));
        }
        FleetStatus fleet = data.fleetStatus();
        List<String> webLines = new ArrayList<>();
        if (fleet != null) {
            webLines.add("Tài khoản " + fleet.accountCount() + "/" + fleet.accountLimit());
            webLines.add("Slot " + fleet.slotsUsed() + "/" + fleet.slotsTotal());
            webLines.add(fleet.devices() + " thiết bị");
        }
        List<FilterChip> filters = filterChips(topo);
        return new AccountsModel(model == null ? revision : model.revision, all.size(),
                all.size() + " tài khoản · " + selectedAccounts.size() + " đã chọn",
                Arrays.asList(new Kpi("Tài khoản", String.valueOf(all.size())), new Kpi("Cần xử lý", String.valueOf(issues.size()))),
                filters, issues, issues.isEmpty() ? "Không có lỗi tài khoản" : null, rows,
                "Trang " + (page + 1) + "/" + pages, pools,
                fleet == null ? data.deviceOwnerEmail() : fleet.emailMasked(), webLines,
                data.linkAvailable() ? "Thiết bị đã liên kết" : "Thiết bị chưa liên kết", lastLinkText);
    }

    private List<AccountIssue> issues() {
        DeviceAccountsStatus status = data.accounts();
        List<AccountIssue> out = new ArrayList<>();
        if (status == null) return out;
        for (DeviceAccountStatus a : status.accounts()) {
            String account = data.accountOfPlayer(a.playerId());
            String name = account != null ? account : "#" + a.playerId();
            if (a.link() == DeviceAccountStatus.Link.NAME_MISMATCH) {
                out.add(new AccountIssue(name, name, "Web", FleetTone.WARN, "Tên nhân vật đã đổi",
                        "Liên kết lại để cập nhật tên", null, AccountAction.RELINK, "Liên kết lại"));
            } else if (a.link() == DeviceAccountStatus.Link.ACTIVE && !data.belongsToDeviceOwner(status, a)) {
                out.add(new AccountIssue(name, name, "Web", FleetTone.WARN, "Thuộc tài khoản web khác",
                        "Tài khoản liên kết với web khác", a.webUserRef(), AccountAction.FORGET, "Bỏ khỏi máy"));
            } else if (a.link() == DeviceAccountStatus.Link.ACTIVE && (a.slot() == null || !a.slot().assigned())) {
                out.add(new AccountIssue(name, name, "Web", FleetTone.WARN, "Chưa gán slot",
                        "Gán slot trên web để đăng nhập", null, AccountAction.ASSIGN_SLOT_ON_WEB, "Gán slot"));
            }
        }
        return out;
    }

    @Override
    public synchronized int accountIssueCount() {
        return issues().size();
    }

    @Override
    public synchronized List<String> heldAccounts() {
        List<String> out = new ArrayList<>();
        DeviceAccountsStatus status = data.accounts();
        if (status != null) {
            for (DeviceAccountStatus a : status.accounts()) {
                String account = data.accountOfPlayer(a.playerId());
                if (account != null && a.link() != DeviceAccountStatus.Link.NONE) out.add(account);
            }
        }
        for (String account : linkedAccounts) if (!out.contains(account)) out.add(account);
        return out;
    }

    @Override
    public synchronized LinkSessionModel link(LinkSessionModel model) {
        if (linkCode == null) return null;
        List<LinkAccountRow> rows = new ArrayList<>();
        TopologySnapshot topo = data.topology();
        int entered = 0;
        for (String account : linkedAccounts) {
            int slot = data.slotOfAccount(account);
            if (slot > 0) entered++;
            FleetPool pool = topo.poolOfAccount(account);
            rows.add(new LinkAccountRow(account, data.loginState(account).name(), slot > 0 ? FleetTone.OK : FleetTone.IDLE,
                    slot > 0 ? "#" + slot : "—", slot > 0, pool == null ? "Hàng chờ" : pool.id()));
        }
        String verification = linkSession == null ? null : linkSession.verificationCode();
        long left = linkSession == null ? 0 : linkSession.expiresAtMs() - System.currentTimeMillis();
        return new LinkSessionModel(linkStep, linkStep >= 2 ? "Đã liên kết" : "Liên kết tài khoản", linkCode, linkUrl,
                verification == null ? "—" : verification, left > 0 ? "còn " + (left + 59_999) / 60_000 + " phút" : "",
                linkStatus != null ? linkStatus : entered + " tài khoản đã vào game", linkTone,
                rows.isEmpty() ? null : rows.size() + " tài khoản",
                linkStep >= 2 ? 1f : linkStep * 0.5f, rows, linkFillPools, lastLinkText);
    }

    @Override
    public synchronized OnboardingModel onboarding(OnboardingModel model) {
        FleetStatus fleet = data.fleetStatus();
        boolean web = data.deviceOwnerEmail() != null || fleet != null;
        boolean slots = fleet != null && fleet.slotsTotal() > 0;
        boolean linked = !heldAccounts().isEmpty();
        boolean pooled = false;
        for (FleetPool p : data.topology().pools()) pooled |= !p.slots().isEmpty();
        boolean[] done = {web, slots, linked, pooled};
        String[][] text = {
                {"Đăng nhập web", "Tạo hoặc đăng nhập tài khoản web", "Mở web"},
                {"Mua slot", "Mỗi tài khoản chạy cần một slot", "Mở slot"},
                {"Liên kết tài khoản", "Quét mã trên web để liên kết", "Liên kết"},
                {"Xếp đội hình", "Đưa tài khoản vào pool", "Mở đội hình"}};
        OnboardingAction[] actions = {OnboardingAction.OPEN_WEB, OnboardingAction.OPEN_SLOTS_ON_WEB,
                OnboardingAction.LINK_ACCOUNTS, OnboardingAction.OPEN_ROSTER};
        int[] index = {1, 2, 5, 6};
        List<OnboardingStep> steps = new ArrayList<>();
        boolean currentSet = false;
        for (int i = 0; i < actions.length; i++) {
            boolean current = !done[i] && !currentSet;
            currentSet |= current;
            steps.add(new OnboardingStep(index[i], text[i][0], text[i][1], done[i], current,
                    done[i] ? FleetTone.OK : current ? FleetTone.INFO : FleetTone.IDLE, actions[i], text[i][2]));
        }
        return new OnboardingModel(model == null ? revision : model.revision, "Bắt đầu", "Thiết lập fleet trong 4 bước",
                steps, "Có thể làm lại bất cứ lúc nào", "Cấu hình", data.webBase());
    }

    @Override
    public synchronized ConfigConflictModel conflict(ConfigConflictModel model) {
        ConfigConflict c = data.conflict();
        if (c == null) return null;
        return new ConfigConflictModel("Cấu hình bị xung đột", "Của máy này: " + c.mine().length() + " byte",
                "Từ " + c.theirs().deviceLabel() + " · bản " + c.theirs().revision(), "Giữ của tôi", "Lấy bản kia");
    }

    @Override
    public long version() {
        return data.version();
    }

    // ------------------------------------------------------------------ LinkHostActions

    @Override
    public void copyText(String text) {
        if (Gdx.app != null && text != null) Gdx.app.getClipboard().setContents(text);
    }

    @Override
    public void openUrl(String url) {
        if (url != null) PlatformRequests.open(url);
    }

    // ------------------------------------------------------------------ helpers for actions

    private void changed() {
        uiVersion++;
    }

    private void command(int slot, AutoCommandType type, Map<String, String> args) {
        if (slot > 0) {
            if (type == AutoCommandType.FOLLOW_LEADER_ZONE) args = plane.followLeader(slot);
            FleetControlPlane.applyAutoCommand(plane, new AutoCommand("ui-" + UUID.randomUUID(), slot, type, args));
        }
    }

    private List<Integer> slotsOf(FleetPool pool) {
        List<Integer> slots = new ArrayList<>();
        if (pool != null) {
            for (PoolSlot s : pool.slots()) {
                int slot = data.slotOfAccount(s.accountId());
                if (slot > 0) slots.add(slot);
            }
        }
        return slots;
    }

    private FleetPool currentPool() {
        return poolId == null ? null : pool(data.topology(), poolId);
    }

    /** The hero's account on the pool screen, or null without a hero. */
    private String heroAccount() {
        return heroSlot > 0 ? accountOfSlot(heroSlot) : null;
    }

    private String accountOfSlot(int slot) {
        for (FleetPool pool : data.topology().pools()) {
            for (PoolSlot s : pool.slots()) if (data.slotOfAccount(s.accountId()) == slot) return s.accountId();
        }
        return slot > 0 && slot == data.slotOfAccount(soloAccount == null ? "" : soloAccount) ? soloAccount : null;
    }

    private static Object parseValue(String value) {
        if (value == null) return null;
        String v = value.trim();
        if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) return Boolean.valueOf(v);
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException notInt) {
            return v;
        }
    }

    private void putPoolSlots(FleetPool pool, List<PoolSlot> slots) {
        plane.topology().putPool(new FleetPool(pool.id(), pool.name(), slots, pool.profileId(), pool.schedule(), pool.anchor()));
    }

    // ------------------------------------------------------------------ FleetUiActions

    @Override
    public synchronized void navigate(FleetRoute route) {
        if (route == null) return;
        this.route = route;
        if (route == FleetRoute.ACCOUNTS) accountsOpened();
        changed();
    }

    @Override
    public synchronized void cycleLeftSidebarMode() {
        leftMode = leftMode.next();
        changed();
    }

    @Override
    public synchronized void cycleRightInspectorMode() {
        rightMode = rightMode.next();
        changed();
    }

    @Override
    public synchronized void focusTile(int slot) {
        if (slot <= 0) return;
        heroSlot = slot;
        kernel.focus(slot);
        changed();
    }

    @Override
    public synchronized void focusAccount(String accountId) {
        if (accountId == null) return;
        FleetPool pool = data.poolOfAccount(accountId);
        if (pool != null) {
            openPool(pool.id());
        } else {
            poolId = null;
            soloAccount = accountId;
            route = FleetRoute.POOL;
        }
        int slot = data.slotOfAccount(accountId);
        if (slot > 0) focusTile(slot);
        changed();
    }

    @Override
    public synchronized void openPool(String poolId) {
        FleetPool pool = poolId == null ? null : pool(data.topology(), poolId);
        if (pool == null) return;
        if (!pool.id().equals(this.poolId)) {
            heroSlot = 0;
            kernel.focus(0);
        }
        this.poolId = pool.id();
        soloAccount = null;
        route = FleetRoute.POOL;
        List<Integer> slots = slotsOf(pool);
        int[] stage = new int[Math.min(slots.size(), SessionHostKernel.MAX_STAGE_SLOTS)];
        for (int i = 0; i < stage.length; i++) stage[i] = slots.get(i);
        kernel.setStage(stage);
        changed();
    }

    @Override
    public synchronized void cyclePool(int delta) {
        List<FleetPool> pools = data.topology().pools();
        if (pools.isEmpty()) return;
        int at = 0;
        for (int i = 0; i < pools.size(); i++) if (pools.get(i).id().equals(poolId)) at = i;
        openPool(pools.get(((at + delta) % pools.size() + pools.size()) % pools.size()).id());
    }

    @Override
    public synchronized void backToGrid() {
        heroSlot = 0;
        kernel.focus(0);
        changed();
    }

    @Override
    public synchronized void poolLogin(String poolId, PoolLoginAction action) {
        FleetPool pool = poolId == null ? null : pool(data.topology(), poolId);
        if (pool == null || action == null) return;
        List<String> offline = new ArrayList<>();
        for (PoolSlot s : pool.slots()) {
            String account = s.accountId();
            switch (action) {
                case LOGIN:
                    if (data.slotOfAccount(account) == 0) offline.add(account);
                    break;
                case LOGOUT:
                    if (data.slotOfAccount(account) > 0) data.logoutAccount(account);
                    break;
                case STOP:
                    data.stopAccount(account);
                    break;
                default:
                    break;
            }
        }
        if (!offline.isEmpty()) data.loginPersistedAccounts(offline.toArray(new String[0]));
        changed();
    }

    @Override
    public synchronized void loginAll() {
        List<String> offline = new ArrayList<>();
        for (FleetPool pool : data.topology().pools()) {
            for (PoolSlot s : pool.slots()) if (data.slotOfAccount(s.accountId()) == 0) offline.add(s.accountId());
        }
        if (!offline.isEmpty()) data.loginPersistedAccounts(offline.toArray(new String[0]));
        changed();
    }

    @Override
    public synchronized void pauseAll() {
        for (int slot : plane.model().openSlots()) command(slot, AutoCommandType.PAUSE_AUTO, null);
        for (FleetPool pool : data.topology().pools()) pausedPools.add(pool.id());
        changed();
    }

    /** Resumes Auto on the hero (else on every open slot): false where it stands, true at its saved anchor. */
    @Override
    public synchronized void resumeAuto(boolean atAnchor) {
        AutoCommandType type = atAnchor ? AutoCommandType.RESUME_AUTO_AT_SAVED_POINT : AutoCommandType.RESUME_AUTO_AT_CURRENT_POS;
        if (heroSlot > 0) {
            command(heroSlot, type, null);
        } else {
            for (int slot : plane.model().openSlots()) command(slot, type, null);
            pausedPools.clear();
            pausedGroups.clear();
        }
        changed();
    }

    @Override
    public synchronized void incidentAction(String alertId, boolean primaryAction) {
        for (AlertEvent a : plane.model().activeAlerts()) {
            if (!a.alertId().equals(alertId)) continue;
            if (!primaryAction) {
                dismissedAlerts.add(alertId);
            } else if (a.cause() == AlertCause.DISCONNECTED) {
                FleetControlPlane.handleReconnectRequest(plane, a.slot());
            } else {
                command(a.slot(), AutoCommandType.RESUME_AUTO, null);
            }
        }
        changed();
    }

    @Override
    public synchronized void openRescue() {
        navigate(FleetRoute.RESCUE);
    }

    @Override
    public synchronized void onboardingAction(OnboardingAction action) {
        if (action == null) return;
        switch (action) {
            case OPEN_WEB:
                openUrl(data.webBase());
                break;
            case OPEN_SLOTS_ON_WEB:
                openSlotsOnWeb();
                break;
            case LINK_ACCOUNTS:
                startBatchLink();
                break;
            default:
                navigate(FleetRoute.ROSTER);
                break;
        }
    }

    @Override
    public synchronized void selectGroupTab(String groupId) {
        groupTab = groupId;
        draftProfileId = null;
        changed();
    }

    @Override
    public synchronized void setGroupPaused(String groupId, boolean paused) {
        FleetGroup g = group(data.topology(), groupId);
        if (g == null) return;
        for (String id : g.poolIds()) setPoolPaused(id, paused);
        if (paused) pausedGroups.add(groupId);
        else pausedGroups.remove(groupId);
        changed();
    }

    @Override
    public synchronized void setPoolPaused(String poolId, boolean paused) {
        FleetPool pool = pool(data.topology(), poolId);
        if (pool == null) return;
        for (int slot : slotsOf(pool)) command(slot, paused ? AutoCommandType.PAUSE_AUTO : AutoCommandType.RESUME_AUTO, null);
        if (paused) pausedPools.add(poolId);
        else pausedPools.remove(poolId);
        changed();
    }

    @Override
    public synchronized void assignFromBench(String accountId, String poolId, int slot) {
        moveAccount(accountId, poolId, slot);
    }

    /** Puts the account at seat {@code slot} (0-based) of the pool; putPool takes it out of its old pool. */
    @Override
    public synchronized void moveAccount(String accountId, String poolId, int slot) {
        FleetPool pool = pool(data.topology(), poolId);
        if (pool == null || accountId == null) return;
        List<PoolSlot> slots = new ArrayList<>();
        for (PoolSlot s : pool.slots()) if (!s.accountId().equals(accountId)) slots.add(s);
        if (slots.size() >= FleetPool.MAX_SLOTS) return;
        PartyRole role = slots.isEmpty() ? PartyRole.LEADER : PartyRole.MEMBER;
        slots.add(Math.max(0, Math.min(slots.size(), slot)), new PoolSlot(accountId, role));
        putPoolSlots(pool, slots);
        changed();
    }

    @Override
    public synchronized void promotePoolLeader(String poolId, String accountId) {
        FleetPool pool = pool(data.topology(), poolId);
        if (pool == null || pool.roleOf(accountId) == null) return;
        List<PoolSlot> slots = new ArrayList<>();
        for (PoolSlot s : pool.slots()) {
            PartyRole role = s.accountId().equals(accountId) ? PartyRole.LEADER
                    : s.role() == PartyRole.LEADER ? PartyRole.MEMBER : s.role();
            slots.add(new PoolSlot(s.accountId(), role));
        }
        putPoolSlots(pool, slots);
        changed();
    }

    /** Sends the account to its pool leader's zone. */
    @Override
    public synchronized void moveToLeader(String poolId, String accountId) {
        command(data.slotOfAccount(accountId), AutoCommandType.FOLLOW_LEADER_ZONE, null);
    }

    @Override
    public synchronized void poolCommand(String poolId, PoolCommand command) {
        FleetPool pool = pool(data.topology(), poolId);
        if (pool == null || command == null) return;
        AutoCommandType type;
        switch (command) {
            case GO_VILLAGE: type = AutoCommandType.GO_VILLAGE; break;
            case SELL_TRASH: type = AutoCommandType.SELL_TRASH_NOW; break;
            case GATHER_TO_LEADER_ZONE: type = AutoCommandType.FOLLOW_LEADER_ZONE; break;
            default: type = AutoCommandType.FORM_POOL_PARTY; break;
        }
        for (int slot : slotsOf(pool)) command(slot, type, null);
        changed();
    }

    @Override
    public synchronized void applyGroupChanges() {
        TopologySnapshot topo = data.topology();
        FleetGroup g = group(topo, groupTab);
        if (g != null && draftProfileId != null) {
            plane.topology().putGroup(new FleetGroup(g.id(), g.name(), g.poolIds(), draftProfileId, g.schedule(), g.rules()));
        }
        draftProfileId = null;
        changed();
    }

    @Override
    public synchronized void discardGroupChanges() {
        draftProfileId = null;
        changed();
    }

    @Override
    public synchronized void selectProfile(String profileId) {
        draftProfileId = profileId;
        changed();
    }

    /** Switches the pool on screen to the profile named by the activity. */
    @Override
    public synchronized void changeActivity(String activity) {
        if (poolId != null) assignPoolProfile(poolId, activity);
    }

    @Override
    public synchronized void assignPoolProfile(String poolId, String profileId) {
        editPoolField(poolId, "profile", profileId);
    }

    @Override
    public synchronized void setPoolAnchor(String poolId, int x, int y) {
        editPoolField(poolId, "anchor", x + "," + y);
    }

    @Override
    public synchronized void editPoolField(String poolId, String key, String value) {
        FleetPool p = pool(data.topology(), poolId);
        if (p == null || key == null) return;
        String name = "name".equals(key) ? value : p.name();
        String profile = "profile".equals(key) ? value : p.profileId();
        String anchor = "anchor".equals(key) ? value : p.anchor();
        plane.topology().putPool(new FleetPool(p.id(), name, p.slots(), profile, p.schedule(), anchor));
        changed();
    }

    @Override
    public synchronized void openAddPool(PoolTemplate template) {
        TopologySnapshot topo = data.topology();
        FleetGroup g = group(topo, groupTab);
        addPoolGroup = g == null ? null : g.id();
        addPoolAccounts.clear();
        setAddPoolTemplate(template);
    }

    /** Picks the template; the seats are filled from the bench, in its order. */
    @Override
    public synchronized void setAddPoolTemplate(PoolTemplate template) {
        if (template == null) return;
        addPoolTemplate = template;
        List<String> bench = benchAccounts(data.topology());
        while (addPoolAccounts.size() > seats(template)) addPoolAccounts.remove(addPoolAccounts.size() - 1);
        for (String account : bench) {
            if (addPoolAccounts.size() < seats(template) && !addPoolAccounts.contains(account)) addPoolAccounts.add(account);
        }
        changed();
    }

    /** Takes a group id, or a group name. */
    @Override
    public synchronized void setAddPoolGroup(String groupName) {
        for (FleetGroup g : data.topology().groups()) {
            if (g.id().equals(groupName) || g.name().equals(groupName)) addPoolGroup = g.id();
        }
        changed();
    }

    /** Puts the next bench account that is not seated yet into the seat. */
    @Override
    public synchronized void swapAddPoolSlot(int slot) {
        List<String> bench = benchAccounts(data.topology());
        if (slot < 0 || slot >= addPoolAccounts.size() || bench.isEmpty()) return;
        int at = bench.indexOf(addPoolAccounts.get(slot));
        for (int i = 1; i <= bench.size(); i++) {
            String next = bench.get((at + i) % bench.size());
            if (!addPoolAccounts.contains(next)) {
                addPoolAccounts.set(slot, next);
                break;
            }
        }
        changed();
    }

    @Override
    public synchronized void createPool(boolean switchToIt) {
        if (addPoolTemplate == null) return;
        TopologySnapshot topo = data.topology();
        int n = topo.nextPoolNumber();
        List<PoolSlot> slots = new ArrayList<>();
        for (String account : addPoolAccounts) {
            slots.add(new PoolSlot(account, slots.isEmpty() ? PartyRole.LEADER : PartyRole.MEMBER));
        }
        FleetPool pool = new FleetPool("p" + n, "Pool " + n, slots, templateProfile(addPoolTemplate), null);
        plane.topology().putPool(pool);
        FleetGroup g = group(topo, addPoolGroup);
        if (g != null) {
            List<String> ids = new ArrayList<>(g.poolIds());
            ids.add(pool.id());
            plane.topology().putGroup(new FleetGroup(g.id(), g.name(), ids, g.profileId(), g.schedule(), g.rules()));
        }
        closeAddPool();
        if (switchToIt) openPool(pool.id());
    }

    @Override
    public synchronized void closeAddPool() {
        addPoolTemplate = null;
        addPoolAccounts.clear();
        changed();
    }

    @Override
    public synchronized void toggleBulkMenu(boolean profileMenu, boolean roleMenu) {
        bulkProfileMenu = profileMenu;
        bulkRoleMenu = roleMenu;
        changed();
    }

    @Override
    public synchronized void bulkApplyProfile(String profileId) {
        ConfigProfile profile = null;
        for (ConfigProfile p : data.topology().profiles()) if (p.id().equals(profileId)) profile = p;
        if (profile != null) {
            for (String account : selectedAccounts) {
                plane.topology().setAccountOverrides(account, profile.values(), OverrideEntry.Origin.USER);
            }
        }
        bulkProfileMenu = false;
        changed();
    }

    @Override
    public synchronized void bulkChangeRole(String role) {
        PartyRole r;
        try {
            r = PartyRole.valueOf(role);
        } catch (IllegalArgumentException | NullPointerException unknown) {
            return;
        }
        for (String account : selectedAccounts) {
            FleetPool pool = data.topology().poolOfAccount(account);
            if (pool == null) continue;
            List<PoolSlot> slots = new ArrayList<>();
            for (PoolSlot s : pool.slots()) slots.add(s.accountId().equals(account) ? new PoolSlot(account, r) : s);
            putPoolSlots(pool, slots);
        }
        bulkRoleMenu = false;
        changed();
    }

    @Override
    public synchronized void bulkCommand(BulkCommand command) {
        if (command == null) return;
        List<Integer> slots = new ArrayList<>();
        if (selectedAccounts.isEmpty()) {
            for (int slot : plane.model().openSlots()) slots.add(slot);
        } else {
            for (String account : selectedAccounts) slots.add(data.slotOfAccount(account));
        }
        for (int slot : slots) {
            switch (command) {
                case GO_VILLAGE_SELL:
                    command(slot, AutoCommandType.GO_VILLAGE, null);
                    command(slot, AutoCommandType.SELL_TRASH_NOW, null);
                    break;
                case PAUSE:
                    command(slot, AutoCommandType.PAUSE_AUTO, null);
                    break;
                case RESUME:
                    command(slot, AutoCommandType.RESUME_AUTO, null);
                    break;
                default:
                    command(slot, AutoCommandType.FOLLOW_LEADER_ZONE, null);
                    break;
            }
        }
        changed();
    }

    @Override
    public synchronized void resolveConfigConflict(boolean keepLocal) {
        data.resolveConflict(keepLocal);
        changed();
    }

    /** Toggles the saved filter; the accounts page then lists only its accounts. */
    @Override
    public synchronized void selectFilter(String filterId) {
        this.filterId = filterId == null || filterId.equals(this.filterId) ? null : filterId;
        accountsPage = 0;
        changed();
    }

    @Override
    public synchronized void selectAccountsFilter(String filter) {
        selectFilter(filter);
    }

    /** Saves the selected accounts as a named filter. */
    @Override
    public synchronized void saveCurrentFilter(String name) {
        if (name == null || name.trim().isEmpty() || selectedAccounts.isEmpty()) return;
        Map<String, String> criteria = new LinkedHashMap<>();
        criteria.put("accounts", String.join(",", selectedAccounts));
        String id = "flt-" + name.trim().toLowerCase(Locale.ROOT).replace(' ', '-');
        plane.topology().putFilter(new AccountFilter(id, name.trim(), criteria));
        filterId = id;
        changed();
    }

    @Override
    public synchronized void toggleAccountSelected(String accountId) {
        if (accountId == null) return;
        if (!selectedAccounts.remove(accountId)) selectedAccounts.add(accountId);
        changed();
    }

    @Override
    public synchronized void clearSelection() {
        selectedAccounts.clear();
        changed();
    }

    @Override
    public synchronized void pageAccounts(int delta) {
        accountsPage = Math.max(0, accountsPage + delta);
        changed();
    }

    /** Sets one value of the profile selected on the profiles page. */
    @Override
    public synchronized void editField(String fieldKey, String value) {
        TopologySnapshot topo = data.topology();
        FleetGroup g = group(topo, groupTab);
        String id = draftProfileId != null ? draftProfileId : g == null ? null : g.profileId();
        for (ConfigProfile p : topo.profiles()) {
            if (!p.id().equals(id) || fieldKey == null) continue;
            Map<String, Object> values = new LinkedHashMap<>(p.values());
            values.put(fieldKey, parseValue(value));
            plane.topology().putProfile(new ConfigProfile(p.id(), p.name(), values, p.builtin()));
        }
        changed();
    }

    @Override
    public synchronized void editAccountField(String accountId, int tab, String key, String value) {
        if (accountId == null || key == null) return;
        plane.topology().setAccountOverride(accountId, key, parseValue(value), OverrideEntry.Origin.USER);
        changed();
    }

    /**
     * Clears the hero's overrides in the field sections whose bit (by {@link FieldSection} order)
     * is set; 0 clears them all.
     */
    @Override
    public synchronized void clearAccountOverride(int fieldsMask) {
        String account = heroAccount();
        if (account == null) return;
        if (fieldsMask == 0) {
            plane.topology().clearAccountOverrides(account);
        } else {
            for (String key : data.topology().overridesOf(account).keySet()) {
                for (FieldSection s : FieldSection.values()) {
                    if ((fieldsMask & (1 << s.ordinal())) != 0 && key.startsWith(s.name().toLowerCase(Locale.ROOT) + ".")) {
                        plane.topology().clearAccountOverride(account, key);
                    }
                }
            }
        }
        changed();
    }

    @Override
    public synchronized void toggleRuleMenu(boolean open) {
        ruleMenuOpen = open;
        changed();
    }

    /** Adds the template's rule to the group on the profiles page, replacing a rule of the same id. */
    @Override
    public synchronized void addRuleFromTemplate(RuleTemplate template) {
        FleetGroup g = group(data.topology(), groupTab);
        if (g == null) return;
        plane.addRule(g.id(), AutoDefaults.ruleFromTemplate(template));
        ruleMenuOpen = false;
        changed();
    }

    @Override
    public synchronized void toggleRule(String ruleId, boolean enabled) {
        FleetGroup g = group(data.topology(), groupTab);
        if (g != null) plane.topology().setRuleEnabled(g.id(), ruleId, enabled);
        changed();
    }

    @Override
    public synchronized void removeRule(String ruleId) {
        FleetGroup g = group(data.topology(), groupTab);
        if (g == null) return;
        List<ReactiveRule> rules = new ArrayList<>();
        for (ReactiveRule r : g.rules()) if (!r.id().equals(ruleId) || r.locked()) rules.add(r);
        plane.topology().putGroup(new FleetGroup(g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(), rules));
        changed();
    }

    /**
     * Adds or replaces a block of the pool on screen (the selected group's when no pool is shown).
     * Times are "HH:mm"; a malformed one saves nothing.
     */
    @Override
    public synchronized void upsertScheduleBlock(String id, String start, String end, ScheduleAction action, String profileId) {
        int from = Schedule.parseMinutes(start), to = Schedule.parseMinutes(end);
        if (from < 0 || to < 0) return;
        String blockId = id != null && !id.isEmpty() ? id : "sch-ui-" + System.currentTimeMillis() + "-" + (++blockSeq);
        ScheduleBlock block = AutoDefaults.createScheduleBlock(blockId, from, to, action, profileId, null);
        editSchedule(blockId, block);
    }

    @Override
    public synchronized void removeScheduleBlock(String id) {
        if (id != null) editSchedule(id, null);
    }

    /** Replaces (or with a null block removes) the block of that id in the schedule in scope. */
    private void editSchedule(String id, ScheduleBlock block) {
        TopologySnapshot topo = data.topology();
        FleetPool pool = route == FleetRoute.POOL ? currentPool() : null;
        FleetGroup g = pool == null ? group(topo, groupTab) : null;
        Schedule old = pool != null ? pool.schedule() : g != null ? g.schedule() : null;
        if (old == null) return;
        List<ScheduleBlock> blocks = new ArrayList<>();
        boolean replaced = false;
        for (ScheduleBlock b : old.blocks()) {
            if (!b.id().equals(id)) blocks.add(b);
            else if (block != null && !replaced) {
                blocks.add(block);
                replaced = true;
            }
        }
        if (block != null && !replaced) blocks.add(block);
        Schedule schedule = new Schedule(blocks);
        if (pool != null) {
            plane.topology().putPool(new FleetPool(pool.id(), pool.name(), pool.slots(), pool.profileId(), schedule, pool.anchor()));
        } else {
            plane.topology().putGroup(new FleetGroup(g.id(), g.name(), g.poolIds(), g.profileId(), schedule, g.rules()));
        }
        changed();
    }

    @Override
    public synchronized void accountLogin(String accountId, AccountLoginAction action) {
        if (accountId == null || action == null) return;
        switch (action) {
            case LOGIN:
                data.loginPersistedAccounts(new String[] {accountId});
                break;
            case LOGOUT:
                data.logoutAccount(accountId);
                break;
            case STOP:
                data.stopAccount(accountId);
                break;
            case RELOGIN:
                data.stopAccount(accountId);
                data.loginPersistedAccounts(new String[] {accountId});
                break;
            default:
                break;
        }
        changed();
    }

    @Override
    public synchronized void accountAction(String accountId, AccountAction action) {
        if (action == null) return;
        switch (action) {
            case RELINK:
                startBatchLink();
                break;
            case ASSIGN_SLOT_ON_WEB:
                openSlotsOnWeb();
                break;
            case FORGET:
                if (accountId != null) data.forgetAccount(accountId);
                break;
            default:
                break;
        }
        changed();
    }

    @Override
    public synchronized void accountsOpened() {
        data.accountsOpened();
    }

    @Override
    public synchronized void setHandover(HandoverMode mode) {
        if (mode == null) return;
        handover = mode;
        changed();
    }

    @Override
    public synchronized void setTheater(boolean enabled) {
        theater = enabled;
        changed();
    }

    @Override
    public void openSlotsOnWeb() {
        openUrl(data.webBase());
    }

    /** Sends the line to the hero's slot as SEND_CHAT on the selected channel. */
    @Override
    public synchronized void sendChat(int channel, String text) {
        if (heroSlot <= 0 || channel < 0 || channel >= CHAT_CHANNEL_NAMES.length || text == null
                || text.trim().isEmpty()) return;
        chatChannel = channel;
        Map<String, String> args = new HashMap<>();
        args.put("channel", CHAT_CHANNEL_NAMES[channel]);
        args.put("text", text.trim());
        command(heroSlot, AutoCommandType.SEND_CHAT, args);
        changed();
    }

    /** Not offered by the console's renderers; kept as the interface's no-op. */
    @Override
    public void toggleSellDropItem(int templateId) {
    }

    // ------------------------------------------------------------------ device link

    @Override
    public synchronized void startBatchLink() {
        cancelBatchLink();
        linkCode = pairingCode();
        linkUrl = LinkEndpoint.production().confirmPage(linkCode);
        linkStep = 0;
        linkStatus = "Mở liên kết trên web và xác nhận mã";
        linkTone = FleetTone.INFO;
        linkedAccounts.clear();
        try {
            linkSession = data.startLink(linkCode, new LinkListener());
            if (linkSession.state() == DeviceLinkClient.Session.State.PENDING) linkStep = 1;
        } catch (LinkException e) {
            linkStatus = "Không mở được liên kết";
            linkTone = FleetTone.DANGER;
        }
        changed();
    }

    private static String pairingCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder(8);
        java.security.SecureRandom random = new java.security.SecureRandom();
        for (int i = 0; i < 8; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return code.toString();
    }

    @Override
    public synchronized void copyLinkUrl() {
        if (linkUrl != null) copyText(linkUrl);
    }

    @Override
    public synchronized void openLinkOnThisDevice() {
        if (linkUrl != null) openUrl(linkUrl);
    }

    @Override
    public void openLinkAccountsOnWeb() {
        openUrl(data.webBase());
    }

    @Override
    public void openLinkHistory() {
        openUrl(data.webBase());
    }

    @Override
    public synchronized void setLinkFillPools(boolean fillPools) {
        linkFillPools = fillPools;
        plane.setFillPools(fillPools);
        changed();
    }

    @Override
    public synchronized void cancelBatchLink() {
        if (linkSession != null) linkSession.cancel();
        linkSession = null;
        changed();
    }

    @Override
    public synchronized void closeLinkDialog(boolean success) {
        if (linkStep >= 2) lastLinkText = linkedAccounts.size() + " tài khoản liên kết lúc "
                + Schedule.formatMinutes(Schedule.minuteOfDay(System.currentTimeMillis(), zone));
        cancelBatchLink();
        linkCode = null;
        linkUrl = null;
        if (success) navigate(FleetRoute.ROSTER);
    }

    /** Feeds the link session's progress into the link model. */
    private final class LinkListener implements DeviceLinkClient.Listener {
        @Override
        public void onPending(DeviceLinkClient.Session session) {
            linkUpdate(session, 1, "Chờ xác nhận trên web", FleetTone.INFO, null);
        }

        @Override
        public void onLinked(DeviceLinkClient.Session session) {
            linkUpdate(session, 2, "Đã liên kết · chờ tài khoản từ web", FleetTone.OK, null);
        }

        @Override
        public void onBatch(DeviceLinkClient.Session session, List<DeviceLinkClient.Account> accounts) {
            // Null: the model counts the batch's accounts that found a slot.
            linkUpdate(session, 2, null, FleetTone.OK, accounts);
        }

        @Override
        public void onEnded(DeviceLinkClient.Session session, LinkException reason) {
            linkUpdate(session, linkStep, reason == null ? "Phiên liên kết đã kết thúc" : "Liên kết thất bại",
                    reason == null ? FleetTone.IDLE : FleetTone.DANGER, null);
        }
    }

    private synchronized void linkUpdate(DeviceLinkClient.Session session, int step, String status, FleetTone tone,
                                         List<DeviceLinkClient.Account> accounts) {
        if (session != linkSession) return;
        linkStep = step;
        linkStatus = status;
        linkTone = tone;
        if (accounts != null) {
            for (DeviceLinkClient.Account a : accounts) if (!linkedAccounts.contains(a.name())) linkedAccounts.add(a.name());
        }
        changed();
    }

    // ------------------------------------------------------------------ for the logs view

    TopologySnapshot topologySnapshot() {
        return data.topology();
    }

    List<SessionTelemetrySnapshot> sessionSnapshots() {
        List<SessionTelemetrySnapshot> out = new ArrayList<>();
        FleetModel model = plane.model();
        for (int slot : model.openSlots()) {
            SessionTelemetrySnapshot s = model.snapshot(slot);
            if (s != null) out.add(s);
        }
        return out;
    }
}

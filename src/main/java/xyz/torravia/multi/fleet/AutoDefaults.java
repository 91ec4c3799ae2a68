/*
 * Builds the built-in automation catalog: eight config profiles layered on one shared base value
 * map, per-role preset maps, a two-block daily schedule and reactive rules chosen by template.
 * createScheduleBlock turns a schedule action into a block of values, start and stop commands and
 * an optional profile id. inferScheduleAction reads such a block back to an action by checking
 * those same commands and keys. seedIfEmpty ties the pieces together: when a topology snapshot has
 * no profiles, it fills in default profiles, role presets, groups, schedules and rules. It then
 * passes the result to replaceIfVersion along with the version it read at the start.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

/**
 * Catalog mặc định cho các feature automation: Hồ sơ mặc định, Preset nhánh, Lịch mẫu
 * và rule phản ứng mẫu.
 */
public final class AutoDefaults {

    /**
     * Ids of the eight default profiles. PROFILE_UP_YEN is also the fallback profile id in
     * createScheduleBlock, defaultSchedule and seedIfEmpty.
     */
    public static final String PROFILE_UP_YEN = "up-yen";
    public static final String PROFILE_UP_DO = "up-do";
    public static final String PROFILE_BOSS_HUNT = "boss-hunt";
    public static final String PROFILE_CAVE_DAILY = "cave-daily";
    public static final String PROFILE_NV_HANG_NGAY = "nv-hang-ngay";
    public static final String PROFILE_TA_THU = "ta-thu";
    public static final String PROFILE_IDLE_SAFE = "idle-safe";
    public static final String PROFILE_PK_AM = "pk-am";

    private AutoDefaults() {
    }

    // ── Lịch mẫu ───────────────────────────────────────────────────────────

    /** Tạo 1 khung giờ từ loại việc; tên trống → tên mặc định theo loại việc. */
    public static ScheduleBlock createScheduleBlock(String id, int startMinute, int endMinute,
            ScheduleAction action, String actionProfileId, String name) {
        // A null action is treated as APPLY_PROFILE, so it lands in the default branch below.
        ScheduleAction act = action == null ? ScheduleAction.APPLY_PROFILE : action;
        // LinkedHashMap keeps keys in the order each case puts them; every case starts from an
        // empty map, so only the keys for that action are present.
        Map<String, Object> values = new LinkedHashMap<>();
        List<ScheduleCommand> onStart = new ArrayList<>();
        // Only PAUSE_AUTO fills onStop, with a RESUME_AUTO command; every other action gets an
        // empty stop list.
        List<ScheduleCommand> onStop = new ArrayList<>();
        String profile = actionProfileId;
        String defName;
        switch (act) {
            case PAUSE_AUTO -> {
                onStart.add(new ScheduleCommand(AutoCommandType.PAUSE_AUTO));
                onStop.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                // PAUSE_AUTO, RESUME_AUTO and LOGOUT drop any given profile id. The RUN_* actions
                // keep it as passed, even when it is null.
                profile = null;
                defName = "Tạm dừng Auto";
            }
            case RESUME_AUTO -> {
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                profile = null;
                defName = "Tiếp tục Auto";
            }
            case LOGOUT -> {
                onStart.add(new ScheduleCommand(AutoCommandType.LOGOUT));
                profile = null;
                defName = "Đăng xuất nghỉ";
            }
            case RUN_CAVE -> {
                // inferScheduleAction tests these same keys to recover the action, so a key
                // written here must stay in step with the checks there.
                values.put("cave.enabled", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Hang động hằng ngày";
            }
            case RUN_CAVE_TOKEN -> {
                // RUN_CAVE_TOKEN sets cave.enabled as well as the token key, which is why
                // inferScheduleAction must test the token key first.
                values.put("cave.enabled", Boolean.TRUE);
                values.put("cave.useToken.enabled", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Hang động & Lệnh bài";
            }
            case RUN_DAILY_QUEST -> {
                values.put("job.dailyQuest", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Nhiệm vụ hằng ngày";
            }
            case RUN_TA_THU -> {
                values.put("job.taThu", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Săn Tà thú";
            }
            case RUN_ATTENDANCE -> {
                values.put("job.attendance", Boolean.TRUE);
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Điểm danh hằng ngày";
            }
            // Handles APPLY_PROFILE and any constant without its own case. A null or empty profile
            // id falls back to PROFILE_UP_YEN, so this branch always produces a non-empty profile
            // id. For example, action null, profile "" and name "  " give profile "up-yen" and
            // name "Áp hồ sơ: up-yen".
            default -> {
                String resolvedProfileId = actionProfileId == null || actionProfileId.isEmpty()
                        ? PROFILE_UP_YEN : actionProfileId;
                profile = resolvedProfileId;
                onStart.add(new ScheduleCommand(AutoCommandType.RESUME_AUTO));
                defName = "Áp hồ sơ: " + resolvedProfileId;
            }
        }
        // A null, empty or whitespace-only name uses the per-action default; otherwise the name is
        // trimmed, so " Cày " is stored as "Cày".
        String resolvedName = name != null && !name.trim().isEmpty() ? name.trim() : defName;
        return new ScheduleBlock(id, resolvedName, startMinute, endMinute, values, onStart, onStop, profile);
    }

    // ── Hồ sơ ──────────────────────────────────────────────────────────────

    /** 8 hồ sơ mặc định (danh sách bất biến). */
    public static List<ConfigProfile> defaultProfiles() {
        // The order of these adds is the order callers see, and seedIfEmpty stores this list as
        // the whole profile catalog.
        List<ConfigProfile> profiles = new ArrayList<>(8);
        profiles.add(buildUpYen());
        profiles.add(buildUpDo());
        profiles.add(buildBossHunt());
        profiles.add(buildCaveDaily());
        profiles.add(buildNvHangNgay());
        profiles.add(buildTaThu());
        profiles.add(buildIdleSafe());
        profiles.add(buildPkAm());
        // The returned list cannot be resized or replaced element by element, but the profiles
        // inside are the ones just built.
        return Collections.unmodifiableList(profiles);
    }

    /**
     * Only the value Boolean.TRUE counts; a missing key, null, Boolean.FALSE or a non-Boolean
     * value such as the string "true" gives false. Of the default profiles, only the one from
     * buildPkAm sets this key to true.
     */
    public static boolean enablesRisky(Map<String, Object> values) {
        if (values == null) {
            return false;
        }
        return Boolean.TRUE.equals(values.get("pvp.autoPkAm"));
    }

    /**
     * A null block reports APPLY_PROFILE, which matches the action createScheduleBlock assumes for
     * a null action.
     */
    public static ScheduleAction inferScheduleAction(ScheduleBlock block) {
        if (block == null) {
            return ScheduleAction.APPLY_PROFILE;
        }
        // Start commands are checked first and in list order, so whichever of LOGOUT or PAUSE_AUTO
        // appears first decides. A RESUME_AUTO command is not decisive here because the RUN_* and
        // APPLY_PROFILE blocks also start with RESUME_AUTO.
        for (ScheduleCommand command : block.onStart()) {
            if (command.type() == AutoCommandType.LOGOUT) {
                return ScheduleAction.LOGOUT;
            }
            if (command.type() == AutoCommandType.PAUSE_AUTO) {
                return ScheduleAction.PAUSE_AUTO;
            }
        }
        Map<String, Object> v = block.values();
        // Checked before cave.enabled because a token block sets both keys; in the reverse order a
        // RUN_CAVE_TOKEN block would be read as RUN_CAVE.
        if (Boolean.TRUE.equals(v.get("cave.useToken.enabled"))) {
            return ScheduleAction.RUN_CAVE_TOKEN;
        }
        // Value keys win over the profile id, so a RUN_CAVE block that kept a profile id still
        // reads as RUN_CAVE.
        if (Boolean.TRUE.equals(v.get("cave.enabled"))) {
            return ScheduleAction.RUN_CAVE;
        }
        if (Boolean.TRUE.equals(v.get("job.dailyQuest"))) {
            return ScheduleAction.RUN_DAILY_QUEST;
        }
        if (Boolean.TRUE.equals(v.get("job.taThu"))) {
            return ScheduleAction.RUN_TA_THU;
        }
        if (Boolean.TRUE.equals(v.get("job.attendance"))) {
            return ScheduleAction.RUN_ATTENDANCE;
        }
        // createScheduleBlock drops the profile id of a RESUME_AUTO block, so a block with a
        // profile is APPLY_PROFILE.
        if (block.profileId() != null && !block.profileId().isEmpty()) {
            return ScheduleAction.APPLY_PROFILE;
        }
        // Reached only with no matching value key and no profile id; a block whose only start
        // command is RESUME_AUTO, as createScheduleBlock builds for RESUME_AUTO, maps back here.
        for (ScheduleCommand command : block.onStart()) {
            if (command.type() == AutoCommandType.RESUME_AUTO) {
                return ScheduleAction.RESUME_AUTO;
            }
        }
        // A block with no recognizable commands, keys or profile falls back to APPLY_PROFILE.
        return ScheduleAction.APPLY_PROFILE;
    }

    /**
     * Returns a new map on each call, so each profile builder can overwrite keys without affecting
     * the others or later calls. The map also gets new empty int arrays on each call.
     */
    private static Map<String, Object> baseValues() {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("vital.hp.enabled", true);
        v.put("vital.hp.percent", 50);
        v.put("vital.mp.enabled", true);
        v.put("vital.mp.percent", 40);
        v.put("vital.food.enabled", true);
        v.put("upkeep.buyFood", true);
        v.put("loot.yen", true);
        v.put("loot.hpmp.enabled", true);
        v.put("loot.hpmp.level", 1);
        v.put("loot.stone.enabled", true);
        v.put("loot.stone.level", 4);
        v.put("loot.refineMax.enabled", false);
        v.put("loot.refineMax.level", 4);
        v.put("loot.equipment.enabled", false);
        v.put("loot.equipment.level", 1);
        v.put("loot.questItems", true);
        v.put("loot.eventItems", true);
        v.put("loot.all", false);
        v.put("loot.svc", true);
        v.put("loot.none", false);
        v.put("loot.vacuum", true);
        v.put("loot.pickupRange", -1);
        v.put("loot.templateIds", new int[0]);
        v.put("filter.autoSell.enabled", false);
        v.put("filter.sellDrop", new int[0]);
        v.put("hunt.normal", true);
        v.put("hunt.elite", true);
        v.put("hunt.chief", false);
        v.put("hunt.tatl", false);
        v.put("hunt.changeMapNoBoss", false);
        v.put("hunt.avoidPk", true);
        v.put("hunt.group", true);
        v.put("hunt.remap", true);
        v.put("hunt.emptyMap", false);
        v.put("hunt.whenNoMp", false);
        v.put("hunt.tickSpeed", 40);
        v.put("hunt.nextMapSpeed", 10);
        v.put("hunt.targetTemplateId", -1);
        v.put("volatile.huntRadius", 0);
        v.put("volatile.hsxa", false);
        v.put("volatile.keepLevel", false);
        v.put("skill.support", true);
        v.put("skill.manaShield", false);
        v.put("skill.burnAndHide", false);
        v.put("skill.clone", false);
        v.put("growth.potential", false);
        v.put("growth.skill", false);
        v.put("pvp.autoPkAm", false);
        v.put("cave.enabled", false);
        v.put("cave.at", "20:00");
        v.put("cave.useToken.enabled", false);
        v.put("cave.useToken.at", "20:30");
        v.put("cave.dan.enabled", false);
        v.put("job.dailyQuest", false);
        v.put("job.taThu", false);
        v.put("job.attendance", false);
        v.put("volatile.luckyFlip", false);
        v.put("volatile.mainQuest", false);
        v.put("volatile.taThuFollow", false);
        v.put("session.autoReconnect", true);
        v.put("session.autoLogin.enabled", false);
        v.put("session.autoLogin.at", "06:00");
        v.put("session.autoLogout.at", "23:55");
        return v;
    }

    /**
     * Of these puts, only loot.stone.level 5 and filter.autoSell.enabled true differ from
     * baseValues; the other keys are set to the base values again.
     */
    private static ConfigProfile buildUpYen() {
        Map<String, Object> v = baseValues();
        v.put("loot.yen", true);
        v.put("loot.stone.enabled", true);
        v.put("loot.stone.level", 5);
        v.put("loot.equipment.enabled", false);
        v.put("filter.autoSell.enabled", true);
        v.put("hunt.chief", false);
        v.put("hunt.tatl", false);
        v.put("hunt.avoidPk", true);
        return new ConfigProfile(PROFILE_UP_YEN, "Up Yên", v, true);
    }

    private static ConfigProfile buildUpDo() {
        Map<String, Object> v = baseValues();
        // Starts from baseValues, so any key not overridden here, such as vital.hp.percent 50,
        // stays at its base value.
        v.put("loot.all", true);
        v.put("loot.stone.enabled", true);
        v.put("loot.stone.level", 1);
        v.put("loot.equipment.enabled", true);
        v.put("loot.equipment.level", 1);
        v.put("loot.refineMax.enabled", true);
        v.put("loot.refineMax.level", 8);
        v.put("filter.autoSell.enabled", true);
        v.put("hunt.chief", true);
        return new ConfigProfile(PROFILE_UP_DO, "Up Đồ", v, true);
    }

    private static ConfigProfile buildBossHunt() {
        Map<String, Object> v = baseValues();
        // Raises the vital thresholds from the base 50 and 40 to 70 and 50.
        v.put("vital.hp.percent", 70);
        v.put("vital.mp.percent", 50);
        v.put("loot.all", true);
        v.put("hunt.normal", false);
        v.put("hunt.elite", false);
        v.put("hunt.chief", true);
        v.put("hunt.tatl", true);
        v.put("hunt.changeMapNoBoss", true);
        v.put("hunt.avoidPk", false);
        v.put("skill.clone", true);
        return new ConfigProfile(PROFILE_BOSS_HUNT, "Săn Boss & TATL", v, true);
    }

    private static ConfigProfile buildCaveDaily() {
        Map<String, Object> v = baseValues();
        // cave.at and cave.useToken.at are set to the same strings as in baseValues; the change
        // from base is cave.enabled true plus hunt.chief true.
        v.put("cave.enabled", true);
        v.put("cave.at", "20:00");
        v.put("cave.useToken.enabled", false);
        v.put("cave.useToken.at", "20:30");
        v.put("cave.dan.enabled", false);
        v.put("hunt.chief", true);
        return new ConfigProfile(PROFILE_CAVE_DAILY, "Hang động hằng ngày", v, true);
    }

    private static ConfigProfile buildNvHangNgay() {
        Map<String, Object> v = baseValues();
        v.put("job.dailyQuest", true);
        v.put("job.attendance", true);
        v.put("hunt.chief", true);
        return new ConfigProfile(PROFILE_NV_HANG_NGAY, "NV hằng ngày", v, true);
    }

    private static ConfigProfile buildTaThu() {
        Map<String, Object> v = baseValues();
        v.put("job.taThu", true);
        v.put("volatile.taThuFollow", true);
        v.put("hunt.chief", true);
        v.put("hunt.group", true);
        return new ConfigProfile(PROFILE_TA_THU, "Săn Tà thú nhóm", v, true);
    }

    private static ConfigProfile buildIdleSafe() {
        Map<String, Object> v = baseValues();
        // Turns off yen looting and all hunt types, and sets loot.none true.
        v.put("loot.yen", false);
        v.put("loot.none", true);
        v.put("hunt.normal", false);
        v.put("hunt.elite", false);
        v.put("hunt.chief", false);
        v.put("hunt.tatl", false);
        v.put("hunt.remap", false);
        v.put("hunt.whenNoMp", false);
        return new ConfigProfile(PROFILE_IDLE_SAFE, "Treo an toàn / Nghỉ", v, true);
    }

    private static ConfigProfile buildPkAm() {
        Map<String, Object> v = baseValues();
        v.put("vital.hp.percent", 75);
        // This is the key enablesRisky looks at, so this is the one default profile that counts as
        // risky.
        v.put("pvp.autoPkAm", true);
        v.put("hunt.avoidPk", false);
        v.put("volatile.keepLevel", true);
        return new ConfigProfile(PROFILE_PK_AM, "PK Âm kinh nghiệm", v, true);
    }

    // ── Preset nhánh ───────────────────────────────────────────────────────

    public static Map<PartyRole, Map<String, Object>> defaultRolePresets() {
        // EnumMap iterates roles in enum declaration order. Each role map holds only a few keys
        // rather than a full value set, and each inner map and the outer map are wrapped
        // unmodifiable.
        Map<PartyRole, Map<String, Object>> presets = new EnumMap<>(PartyRole.class);

        Map<String, Object> leader = new LinkedHashMap<>();
        leader.put("hunt.group", true);
        leader.put("volatile.taThuFollow", false);
        presets.put(PartyRole.LEADER, Collections.unmodifiableMap(leader));

        Map<String, Object> quat = new LinkedHashMap<>();
        quat.put("hunt.group", true);
        quat.put("skill.support", true);
        quat.put("vital.hp.percent", 60);
        quat.put("vital.mp.percent", 50);
        quat.put("volatile.taThuFollow", true);
        presets.put(PartyRole.QUAT, Collections.unmodifiableMap(quat));

        Map<String, Object> member = new LinkedHashMap<>();
        member.put("hunt.group", true);
        member.put("volatile.taThuFollow", true);
        presets.put(PartyRole.MEMBER, Collections.unmodifiableMap(member));

        return Collections.unmodifiableMap(presets);
    }

    /** Lịch ngày mẫu: 09:00–20:00 cày chính + 21:00–23:59 cày đêm. */
    public static Schedule defaultSchedule() {
        // Times are minutes from midnight: 9*60 = 540, 20*60 = 1200; end 0 is midnight, so the
        // night block runs through 23:59. There is a gap from 1200 to 1260 with no block.
        List<ScheduleBlock> blocks = new ArrayList<>(2);
        // Both blocks use APPLY_PROFILE with PROFILE_UP_YEN and an explicit name, so
        // createScheduleBlock keeps that profile id and does not use its generated name.
        blocks.add(createScheduleBlock("sch-farm-day", 9 * 60, 20 * 60,
                ScheduleAction.APPLY_PROFILE, PROFILE_UP_YEN, "Cày chính theo Hồ sơ"));
        blocks.add(createScheduleBlock("sch-farm-night", 21 * 60, 0,
                ScheduleAction.APPLY_PROFILE, PROFILE_UP_YEN, "Cày đêm"));
        return new Schedule(blocks);
    }

    // ── Rule phản ứng mẫu ──────────────────────────────────────────────────

    /** Build rule phản ứng từ template; template null → BAG_FULL_SELL. */
    public static ReactiveRule ruleFromTemplate(RuleTemplate template) {
        // The default branch sits between other cases but is still reached only for constants with
        // no explicit case. Every template has the same DEFAULT_COOLDOWN_MS final argument.
        RuleTemplate selected = template == null ? RuleTemplate.BAG_FULL_SELL : template;
        // The default arm keeps this switch expression exhaustive, so it yields a rule for any
        // template value.
        return switch (selected) {
            // This is the only template whose second boolean argument is true; the others pass
            // false.
            case DISCONNECT_RECONNECT -> new ReactiveRule("disconnected", "Mất kết nối → Tự kết nối lại",
                    true, true, RuleTrigger.alert(AlertCause.DISCONNECTED),
                    Collections.singletonList(RuleAction.reconnect()),
                    "Mất kết nối", ReactiveRule.DEFAULT_COOLDOWN_MS);
            // Two actions run in list order: GO_VILLAGE, then SELL_TRASH_NOW. The message holds a
            // {bagFree} placeholder.
            case BAG_FULL_SELL -> new ReactiveRule("bag-full", "Túi gần đầy → Về làng bán rác", true, false,
                    RuleTrigger.alert(AlertCause.BAG_NEARLY_FULL),
                    Arrays.asList(RuleAction.command(AutoCommandType.GO_VILLAGE), RuleAction.command(AutoCommandType.SELL_TRASH_NOW)),
                    "Túi còn {bagFree} ô", ReactiveRule.DEFAULT_COOLDOWN_MS);
            // AT_MOST with 5 matches an MP percent of 5 or below, so 5 triggers and 6 does not.
            default -> new ReactiveRule("low-mp-pause", "Cạn MP (≤ 5%) → Về làng", true, false,
                    RuleTrigger.snapshot(RuleTrigger.Metric.MP_PERCENT, RuleTrigger.Comparison.AT_MOST, 5),
                    Collections.singletonList(RuleAction.command(AutoCommandType.GO_VILLAGE)),
                    "MP cạn ≤ 5%", ReactiveRule.DEFAULT_COOLDOWN_MS);
            // Same form as the MP rule with an inclusive threshold of 15 on HP, followed by two
            // actions: GO_VILLAGE, then PAUSE_AUTO.
            case PK_RETURN_VILLAGE -> new ReactiveRule("pk-village", "Máu nguy kịch (≤ 15%) → Về làng", true, false,
                    RuleTrigger.snapshot(RuleTrigger.Metric.HP_PERCENT, RuleTrigger.Comparison.AT_MOST, 15),
                    Arrays.asList(RuleAction.command(AutoCommandType.GO_VILLAGE), RuleAction.command(AutoCommandType.PAUSE_AUTO)),
                    "HP ≤ 15%: {detail}", ReactiveRule.DEFAULT_COOLDOWN_MS);
            case DEATH_LOOP_PAUSE -> new ReactiveRule("death-loop", "Chết liên tục → Tạm dừng Auto", true, false,
                    RuleTrigger.alert(AlertCause.DEATH_LOOP),
                    Collections.singletonList(RuleAction.command(AutoCommandType.PAUSE_AUTO)),
                    "Chết liên tục", ReactiveRule.DEFAULT_COOLDOWN_MS);
        };
    }

    // ── Seed ───────────────────────────────────────────────────────────────

    /**
     * Gieo Hồ sơ/Preset/Lịch mẫu vào topology CHƯA có catalog (không đè người đã tự cấu hình).
     * Chỉ seed khi {@code profiles} trống. Trả false nếu topology null, đã có catalog, hoặc
     * version đã đổi trước khi ghi.
     */
    public static boolean seedIfEmpty(FleetTopology topology) {
        if (topology == null) {
            return false;
        }
        // The version is read before the snapshot, so the version passed to replaceIfVersion is no
        // newer than the state the seed is built from.
        long version = topology.version();
        TopologySnapshot current = topology.snapshot();
        // Only the profile list decides whether seeding runs; existing groups, presets or
        // overrides alone do not stop it.
        if (!current.profiles().isEmpty()) {
            return false; // đã có catalog — không đè
        }
        List<ConfigProfile> profiles = defaultProfiles();
        Map<PartyRole, Map<String, Object>> rolePresets = new EnumMap<>(PartyRole.class);
        Map<PartyRole, Map<String, Object>> defaults = defaultRolePresets();
        for (PartyRole role : PartyRole.values()) {
            Map<String, Object> existing = current.rolePreset(role);
            // A role keeps its existing preset unless that preset is null or empty; only then is
            // the default for that role used.
            rolePresets.put(role, existing == null || existing.isEmpty() ? defaults.get(role) : existing);
        }
        List<FleetGroup> groups = new ArrayList<>();
        // With no groups, one group "g1" is created over every pool id in snapshot order, using
        // PROFILE_UP_YEN, the default schedule and the default rules.
        if (current.groups().isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (FleetPool pool : current.pools()) {
                ids.add(pool.id());
            }
            groups.add(new FleetGroup("g1", "Nhóm 1", ids, PROFILE_UP_YEN, defaultSchedule(), ReactiveRule.defaults()));
        } else {
            // Existing groups keep their id, name and pool ids; only a null profile id, a schedule
            // with no blocks or an empty rule list is replaced by its default.
            for (FleetGroup group : current.groups()) {
                String profileId = group.profileId() != null ? group.profileId() : PROFILE_UP_YEN;
                Schedule schedule = group.schedule().blocks().isEmpty() ? defaultSchedule() : group.schedule();
                List<ReactiveRule> rules = group.rules().isEmpty() ? ReactiveRule.defaults() : group.rules();
                groups.add(new FleetGroup(group.id(), group.name(), group.poolIds(), profileId, schedule, rules));
            }
        }
        // Overrides are carried over per character id in the order overriddenCharacters returns
        // them, so seeding does not drop per-character settings.
        Map<String, Map<String, OverrideEntry>> overridesCopy = new LinkedHashMap<>();
        for (String characterId : current.overriddenCharacters()) {
            overridesCopy.put(characterId, current.overridesOf(characterId));
        }
        // Pools and filters come from the current snapshot unchanged; profiles are the new default
        // list because the current list was empty.
        TopologySnapshot seeded = new TopologySnapshot(groups, current.pools(), profiles,
                current.filters(), rolePresets, overridesCopy);
        // The result of the version-checked replace is returned, so false here means the write did
        // not go through.
        return topology.replaceIfVersion(version, seeded);
    }
}

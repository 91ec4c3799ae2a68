package xyz.torravia.multi.telemetry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * host/build/edition 메타 필드 블롭을 결정적으로 만든다. 동일 입력이면 언제나 동일 블롭:
 *   - 플랫폼 값은 닫힌 집합만 허용하고, 알 수 없는 값은 버린다.
 *   - 형식이 깨진 필드는 절단하지 않고 통째로 버린다.
 *   - 직렬화된 블롭이 바이트 한도를 넘기면 {@link #KEY_ORDER} 의 뒤쪽 키부터 키-단위로 제거하고
 *     나머지를 원형 보존한다(중간 절단 금지).
 *   - 값에서 IPv4 / 이메일 / 자격 증명 단서가 감지되면 해당 값만 버린다.
 * 네트워크·파일 I/O 없음.
 */
public final class DiagHostFields {

    private DiagHostFields() {}

    public static final String KEY_EDITION = "edition";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_OS = "os";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_ENV = "env";
    /** 슬롯 1..MAX_SLOT — 범위 밖은 누락. */
    public static final String KEY_SLOT = "slot";
    /** 세션 수 1..MAX_SLOT — 범위 밖은 누락. */
    public static final String KEY_SESSIONS = "sessions";
    /** 최근 controlled fleet event — fleet36 전용. "name:outcome;" 연결, ≤ {@link #MAX_FLEET_EVENTS}. */
    public static final String KEY_FLEET_EVENTS = "fleetEvents";

    /** slot / sessions 값의 상한. */
    public static final int MAX_SLOT = 36;

    /** fleetEvents 최대 항목 수 — 마지막 50건만 유지. */
    public static final int MAX_FLEET_EVENTS = 50;

    /** edition 닫힌 집합. */
    private static final Set<String> EDITIONS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("standard", "x3", "x6", "fleet36")));

    /** os 닫힌 집합 — 운영 플랫폼. */
    private static final Set<String> OPERATING_SYSTEMS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("macos", "windows", "linux", "android")));

    /** env 닫힌 집합. */
    private static final Set<String> ENVIRONMENTS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("prod", "staging")));

    /** 결정적 키 순서 = 제거 우선순위 역순 (앞 키가 나중까지 유지된다). */
    private static final List<String> KEY_ORDER =
            Collections.unmodifiableList(Arrays.asList(KEY_EDITION, KEY_APP_VERSION, KEY_OS, KEY_OS_VERSION, KEY_ENV, KEY_SLOT, KEY_SESSIONS, KEY_FLEET_EVENTS));

    /** 허용된 fleet event 이름 닫힌 집합 (선언 순서 유지). */
    public static final Set<String> FLEET_EVENT_NAMES;

    static {
        // Each name must also match FLEET_EVENT_NAME, because isFleetEventName requires both. A
        // listed name with an underscore in its first segment, uppercase letters, or more than
        // five segments would never pass.
        String[] names = {
                "agent.audit",
                "agent.command.needs_confirmation",
                "agent.command.rejected_missing_reason",
                "agent.patch.needs_confirmation",
                "alert.cleared",
                "alert.raised",
                "alert.transition",
                "auto.daily.load",
                "auto.daily.patch",
                "auto.daily.start",
                "kernel.command.apply",
                "kernel.command.rejected",
                "kernel.patch.apply",
                "kernel.slot.close",
                "kernel.slot.open",
                "kernel.stage.focus",
                "kernel.stage.set",
                "link.config_sync.conflict",
                "link.config_sync.pull",
                "link.config_sync.push",
                "link.config_sync.resolve",
                "link.control_plane",
                "link.device_link",
                "link.device_link.ack",
                "link.device_link.cancel",
                "link.device_link.cancelled_on_web",
                "link.device_link.confirmed",
                "link.device_link.create",
                "link.device_link.expired",
                "link.device_link.failed",
                "link.env.mismatch",
                "link.event",
                "login.batch.failed",
                "login.batch.skipped",
                "login.slot.complete",
                "login.slot.event",
                "login.slot.start",
                "rule.fire",
                "schedule.fire",
                "session.event",
                "session.login_state.change",
                "topology.change",
                "ui.account.action",
                "ui.account.clear_override",
                "ui.account.focus",
                "ui.account.login",
                "ui.accounts.bulk_command",
                "ui.accounts.bulk_profile",
                "ui.accounts.bulk_role",
                "ui.accounts.clear_selection",
                "ui.accounts.page",
                "ui.accounts.save_filter",
                "ui.accounts.select_filter",
                "ui.accounts.toggle_select",
                "ui.action",
                "ui.auto_config.apply_changes",
                "ui.auto_config.discard_changes",
                "ui.auto_config.edit_field",
                "ui.auto_config.select_group",
                "ui.auto_config.select_profile",
                "ui.auto_config.toggle_rule",
                "ui.auto_config.toggle_sell_item",
                "ui.config_sync.resolve_conflict",
                "ui.group.pause",
                "ui.link.cancel_batch",
                "ui.link.close_dialog",
                "ui.link.copy_url",
                "ui.link.open_history",
                "ui.link.open_on_device",
                "ui.link.open_web_accounts",
                "ui.link.open_web_slots",
                "ui.link.set_fill_pools",
                "ui.link.start_batch",
                "ui.login.all",
                "ui.navigate",
                "ui.onboarding.action",
                "ui.pause_all",
                "ui.pool.assign_bench",
                "ui.pool.change_activity",
                "ui.pool.close_add",
                "ui.pool.command",
                "ui.pool.create",
                "ui.pool.cycle",
                "ui.pool.login",
                "ui.pool.move_account",
                "ui.pool.move_to_leader",
                "ui.pool.open",
                "ui.pool.open_add",
                "ui.pool.open_member_swap",
                "ui.pool.pause",
                "ui.pool.promote_leader",
                "ui.pool.set_add_group",
                "ui.pool.set_add_template",
                "ui.pool.swap_add_slot",
                "ui.rescue.incident_action",
                "ui.rescue.open",
                "ui.shell.set_theater",
                "ui.solo.handover",
                "ui.solo.resume_auto",
                "ui.solo.select_inventory_tab",
                "ui.solo.select_loot_filter",
                "ui.solo.send_chat",
                "ui.tile.back_to_grid",
                "ui.tile.focus"
        };
        List<String> nameList = new ArrayList<>(names.length);
        for (String name : names) {
            // A null entry fails class initialisation here instead of entering the set.
            nameList.add(Objects.requireNonNull(name));
        }
        // LinkedHashSet keeps declaration order and collapses duplicates; the result is read-only.
        FLEET_EVENT_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(
                Collections.unmodifiableList(nameList)));
    }

    /** appVersion 형식 (`^\d{1,3}\.\d{1,3}\.\d{1,3}(-[a-z0-9.]{1,16})?$` 완전일치). */
    private static final Pattern APP_VERSION =
            Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(-[a-z0-9.]{1,16})?$");

    /** osVersion: 숫자로 시작하는 점 구분 숫자열, 최대 16자. */
    private static final Pattern OS_VERSION = Pattern.compile("^[0-9][0-9.]{0,15}$");

    /** fleet event 이름 형식: 영소문자 첫 세그먼트 + 영소문자/밑줄 세그먼트 1~4개. */
    private static final Pattern FLEET_EVENT_NAME =
            Pattern.compile("^[a-z]+(\\.[a-z_]+){1,4}$");

    /** fleetEvents 항목 "name:outcome" — outcome 은 닫힌 집합, 알 수 없는 outcome 은 항목 통째 탈락. */
    private static final Pattern FLEET_EVENT_ENTRY =
            Pattern.compile("^([a-z]+(\\.[a-z_]+){1,4}):(OK|APPLIED|REJECTED_INVALID|REJECTED_STALE_REVISION|REJECTED_NEEDS_CONFIRMATION|DUPLICATE|FAILED|TIMEOUT|CANCELLED|EXPIRED|CONFLICT|SKIPPED_NOT_IN_GAME)$");

    /** IPv4 (프로브 패턴). */
    private static final Pattern IPV4 = Pattern.compile("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b");

    /** 이메일 (프로브 패턴). */
    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");

    /** 인증/자격 증명 단서어 (프로브 패턴). */
    private static final Pattern CREDENTIAL =
            Pattern.compile("(?i)\\b(bearer|token|password|passwd|pwd)\\b\\s*[:=]");

    /**
     * 필드 블롭 렌더링.
     *
     * @param facts 키 → 값. null/빈 맵 → 빈 문자열;
     *              알 수 없는 키, 형식 깨짐, 프로브 감지 값은 해당 필드만 제외.
     * @param maxBytes 직렬화 바이트 한도 (≤0 → 빈 문자열)
     * @return 한도 내의 결정적 "key=value" 줄 집합 (비면 빈 문자열)
     */
    public static String render(Map<String, ?> facts, int maxBytes) {
        // An empty map or a non-positive budget yields an empty blob with no fields at all.
        if (facts == null || facts.isEmpty() || maxBytes <= 0) {
            return "";
        }
        // Insertion order here does not decide output order; fit lays lines out by KEY_ORDER.
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();

        putEnum(fields, KEY_EDITION, facts.get(KEY_EDITION), EDITIONS);
        putPattern(fields, KEY_APP_VERSION, facts.get(KEY_APP_VERSION), APP_VERSION);
        putEnum(fields, KEY_OS, facts.get(KEY_OS), OPERATING_SYSTEMS);
        putPattern(fields, KEY_OS_VERSION, facts.get(KEY_OS_VERSION), OS_VERSION);
        putEnum(fields, KEY_ENV, facts.get(KEY_ENV), ENVIRONMENTS);
        putBoundedInt(fields, KEY_SLOT, facts.get(KEY_SLOT));
        putBoundedInt(fields, KEY_SESSIONS, facts.get(KEY_SESSIONS));
        // fleetEvents: fleet36 전용 — 다른 편집판은 값이 있어도 송출하지 않는다.
        String fleetEvents = fleetEvents(facts.get(KEY_FLEET_EVENTS), fields.get(KEY_EDITION));
        if (fleetEvents != null) {
            fields.put(KEY_FLEET_EVENTS, fleetEvents);
        }

        return fit(fields, maxBytes);
    }

    /**
     * edition 이 "fleet36" 일 때만 통과 — 항목별 형식 + 허용 이름 + outcome 닫힌 집합 검증.
     * 통과 항목의 마지막 {@link #MAX_FLEET_EVENTS} 개를 "entry;" 로 연결하고, 없으면 null.
     */
    private static String fleetEvents(Object value, String edition) {
        String raw = text(value);
        // text() checks the joined string as a whole. Over 4096 chars, a control character or a
        // probe match anywhere drops every entry, not just one.
        if (raw == null || !"fleet36".equals(edition)) {
            return null;
        }
        ArrayList<String> kept = new ArrayList<>();
        // split discards trailing empty strings; empty pieces from ";;" are skipped below.
        for (String entry : raw.split(";")) {
            // The regex guarantees exactly one ':' between name and outcome, so indexOf finds the
            // separator; the name part must then also be in the allowed set.
            if (!entry.isEmpty() && FLEET_EVENT_ENTRY.matcher(entry).matches()
                    && isFleetEventName(entry.substring(0, entry.indexOf(':')))) {
                kept.add(entry);
            }
        }
        if (kept.isEmpty()) {
            return null;
        }
        // Keeps the newest entries in input order. For example, 60 valid entries become
        // subList(10, 60).
        List<String> tail = kept.size() > MAX_FLEET_EVENTS
                ? kept.subList(kept.size() - MAX_FLEET_EVENTS, kept.size())
                : kept;
        StringBuilder out = new StringBuilder();
        for (String entry : tail) {
            out.append(entry);
            out.append(';');
        }
        return out.toString();
    }

    public static boolean isFleetEventName(String name) {
        // Both the shape and membership must hold; null is rejected.
        return name != null && FLEET_EVENT_NAME.matcher(name).matches() && FLEET_EVENT_NAMES.contains(name);
    }

    /** IPv4 / 이메일 / 자격 증명 단서가 보이는 값인지 판정. */
    public static boolean looksSensitive(String value) {
        return value != null
                && (IPV4.matcher(value).find() || EMAIL.matcher(value).find() || CREDENTIAL.matcher(value).find());
    }

    /** 정수 필드 — 정수/정수값 문자열만 허용하고 닫힌 범위(1..MAX_SLOT) 밖은 누락한다. */
    private static void putBoundedInt(Map<String, String> out, String key, Object value) {
        String number = null;
        if (value instanceof Number) {
            Number n = (Number) value;
            long lv = n.longValue();
            // Only whole values pass: 7.0 becomes "7", while 3.5 or NaN fail the comparison and
            // are dropped.
            if (lv == n.doubleValue()) {
                number = Long.toString(lv);
            }
        } else {
            // Strings pass through text() first, so a control character or probe match drops them
            // before parsing.
            number = text(value);
        }
        if (number == null) {
            return;
        }
        try {
            // parseInt normalises the text, so "07" or "+7" is emitted as "7". Values outside int
            // range throw and are dropped.
            int parsed = Integer.parseInt(number);
            if (parsed >= 1 && parsed <= MAX_SLOT) {
                out.put(key, Integer.toString(parsed));
            }
        } catch (NumberFormatException ignored) {
            // 정수가 아니면 누락
        }
    }

    /** 닫힌 집합 필드 — 위생 검사 통과 + 집합 소속만 허용. */
    private static void putEnum(Map<String, String> out, String key, Object value, Set<String> allowed) {
        String s = text(value);
        // The comparison is exact and case-sensitive, so "MacOS" is not in the set.
        if (s != null && allowed.contains(s)) {
            out.put(key, s);
        }
    }

    /** 패턴 필드 — 위생 검사 통과 + 패턴 완전일치만 허용. */
    private static void putPattern(Map<String, String> out, String key, Object value, Pattern pattern) {
        String s = text(value);
        // matches() needs the whole string to fit, not just a prefix.
        if (s != null && pattern.matcher(s).matches()) {
            out.put(key, s);
        }
    }

    /** 값의 최소 위생 검사 — 비어있지 않고 4096자 이하, 제어 문자 없음, 프로브 패턴 미감지. */
    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        // Length is counted in UTF-16 chars, not bytes.
        if (s.isEmpty() || s.length() > 4096) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Rejecting control characters, newline included, keeps each value on its own
            // "key=value" line.
            if (c < 0x20 || c == 0x7f) {
                return null;
            }
        }
        // A probe hit drops the whole value; nothing is masked.
        if (looksSensitive(s)) {
            return null;
        }
        return s;
    }

    /** 결정적 키-단위 축소 — 중간 절단 없이 "key=value\n" 줄을 통째로 보존/탈락. */
    private static String fit(Map<String, String> fields, int maxBytes) {
        ArrayList<String> lines = new ArrayList<>(fields.size());
        // Lines are built in KEY_ORDER, so output order is fixed whatever order the map holds.
        for (String key : KEY_ORDER) {
            String value = fields.get(key);
            if (value != null) {
                lines.add(key + "=" + value + "\n");
            }
        }
        // Whole lines are dropped from the end until the UTF-8 total fits. For example,
        // "edition=fleet36\n" (16 bytes) plus "slot=3\n" (7 bytes) is 23, so with maxBytes 20 the
        // slot line goes and 16 bytes remain. If even the first line is too large, the result is
        // empty.
        while (!lines.isEmpty() && bytes(lines) > maxBytes) {
            lines.remove(lines.size() - 1); // 가장 낮은 우선순위부터 제거
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line);
        }
        return out.toString();
    }

    private static int bytes(List<String> lines) {
        int total = 0;
        for (String line : lines) {
            total += line.getBytes(StandardCharsets.UTF_8).length;
        }
        return total;
    }
}

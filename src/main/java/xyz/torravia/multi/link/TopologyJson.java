/*
 * Converts between the fleet TopologySnapshot and the JSON config document. write builds the text
 * by hand in a fixed order: pools, groups, profiles, filters, role presets, then overrides. read
 * parses it back through LinkJson and libGDX JsonValue. FleetConfigSync compares written text with
 * the text it last agreed on, so the key and element order here decides whether a push is skipped.
 * Inside read, any RuntimeException thrown by a model constructor, an enum valueOf or a number
 * conversion becomes a single bad-document LinkException.
 */
package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.RuleAction;
import xyz.torravia.multi.fleet.RuleTrigger;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.ScheduleCommand;
import xyz.torravia.multi.fleet.TopologySnapshot;

/** The fleet topology as the config document {@link FleetConfigSync} pulls and pushes. A
 *  document that does not describe a valid topology is refused as a bad response. */
final class TopologyJson {
    /**
     * Only static conversions are offered, so no instance is ever made.
     */
    private TopologyJson() {}

    /**
     * Lists are written in the snapshot's own order, and a comma goes before every element but the
     * first. For example, a pool with no profile, no anchor, no slots and no schedule writes
     * {"id":"a","name":"A","slots":[],"schedule":[]}.
     */
    public static String write(TopologySnapshot top) {
        StringBuilder out = new StringBuilder("{\"pools\":[");
        List<FleetPool> pools = top.pools();
        for (int i = 0; i < pools.size(); i++) {
            FleetPool pool = pools.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":").append(LinkJson.quote(pool.id()))
                    .append(",\"name\":").append(LinkJson.quote(pool.name()));
            // A null profile id or anchor leaves its key out entirely rather than writing null.
            optional(out, "profileId", pool.profileId());
            optional(out, "anchor", pool.anchor());
            out.append(",\"slots\":[");
            for (int s = 0; s < pool.slots().size(); s++) {
                PoolSlot slot = pool.slots().get(s);
                if (s > 0) out.append(',');
                // The role is written as its enum constant name, and read turns it back with
                // PartyRole.valueOf, so renaming a constant breaks documents already stored.
                out.append("{\"account\":").append(LinkJson.quote(slot.accountId()))
                        .append(",\"role\":").append(LinkJson.quote(slot.role().name())).append('}');
            }
            out.append("],\"schedule\":");
            schedule(out, pool.schedule());
            out.append('}');
        }
        out.append("],\"groups\":[");
        List<FleetGroup> groups = top.groups();
        for (int i = 0; i < groups.size(); i++) {
            FleetGroup group = groups.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":").append(LinkJson.quote(group.id()))
                    .append(",\"name\":").append(LinkJson.quote(group.name()));
            optional(out, "profileId", group.profileId());
            out.append(",\"pools\":[");
            for (int p = 0; p < group.poolIds().size(); p++) {
                if (p > 0) out.append(',');
                out.append(LinkJson.quote(group.poolIds().get(p)));
            }
            out.append("],\"schedule\":");
            schedule(out, group.schedule());
            out.append(",\"rules\":[");
            for (int r = 0; r < group.rules().size(); r++) {
                if (r > 0) out.append(',');
                rule(out, group.rules().get(r));
            }
            out.append("]}");
        }
        out.append("],\"profiles\":[");
        List<ConfigProfile> profiles = top.profiles();
        for (int i = 0; i < profiles.size(); i++) {
            ConfigProfile profile = profiles.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":").append(LinkJson.quote(profile.id()))
                    .append(",\"name\":").append(LinkJson.quote(profile.name()))
                    .append(",\"builtin\":").append(profile.builtin())
                    .append(",\"values\":");
            values(out, profile.values());
            out.append('}');
        }
        out.append("],\"filters\":[");
        List<AccountFilter> filters = top.filters();
        for (int i = 0; i < filters.size(); i++) {
            AccountFilter filter = filters.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":").append(LinkJson.quote(filter.id()))
                    .append(",\"name\":").append(LinkJson.quote(filter.name()))
                    .append(",\"criteria\":");
            // The criteria are copied into a LinkedHashMap typed with Object values so they fit
            // values(). The copy keeps the source map's iteration order.
            values(out, new LinkedHashMap<String, Object>(filter.criteria()));
            out.append('}');
        }
        out.append("],\"rolePresets\":{");
        boolean first = true;
        // Iterating PartyRole.values() in declaration order makes the preset order independent of
        // how the snapshot stores them. Roles without a preset are skipped, and the first flag
        // keeps the commas right.
        for (PartyRole role : PartyRole.values()) {
            Map<String, Object> preset = top.rolePreset(role);
            if (preset == null) continue;
            if (!first) out.append(',');
            first = false;
            out.append(LinkJson.quote(role.name())).append(':');
            values(out, preset);
        }
        out.append("},\"overrides\":{");
        first = true;
        for (String character : top.overriddenCharacters()) {
            if (!first) out.append(',');
            first = false;
            out.append(LinkJson.quote(character)).append(":{");
            boolean firstKey = true;
            for (Map.Entry<String, OverrideEntry> e : top.overridesOf(character).entrySet()) {
                if (!firstKey) out.append(',');
                firstKey = false;
                out.append(LinkJson.quote(e.getKey())).append(":{\"value\":");
                // Each override entry holds its value in one of the shapes value() writes, plus
                // the origin as an enum name.
                value(out, e.getValue().value());
                out.append(",\"origin\":").append(LinkJson.quote(e.getValue().origin().name())).append('}');
            }
            out.append('}');
        }
        // The first brace closes the overrides object and the second closes the root object.
        return out.append("}}").toString();
    }

    /**
     * A document that is not an object fails in parseObject, outside the try. That LinkException
     * passes through unchanged.
     */
    public static TopologySnapshot read(String doc) throws LinkException {
        JsonValue root = LinkJson.parseObject(doc);
        // The constructors below refuse what a topology may not hold; that refusal is a bad
        // document like any malformed answer.
        try {
            List<FleetPool> pools = new ArrayList<>();
            // A missing "pools" array reads as no pools, and the same holds for every other array
            // read through array().
            for (JsonValue p : array(root, "pools")) {
                List<PoolSlot> slots = new ArrayList<>();
                for (JsonValue s : array(p, "slots")) {
                    // A missing or unknown role name makes valueOf throw, and the catch below
                    // turns that into a bad document.
                    slots.add(new PoolSlot(LinkJson.text(s, "account"),
                            PartyRole.valueOf(LinkJson.text(s, "role"))));
                }
                pools.add(new FleetPool(LinkJson.text(p, "id"), LinkJson.text(p, "name"), slots,
                        LinkJson.text(p, "profileId"), schedule(p), LinkJson.text(p, "anchor")));
            }
            List<FleetGroup> groups = new ArrayList<>();
            for (JsonValue g : array(root, "groups")) {
                List<String> poolIds = new ArrayList<>();
                for (JsonValue id : array(g, "pools")) poolIds.add(id.asString());
                List<ReactiveRule> rules = new ArrayList<>();
                for (JsonValue r : array(g, "rules")) rules.add(rule(r));
                groups.add(new FleetGroup(LinkJson.text(g, "id"), LinkJson.text(g, "name"), poolIds,
                        LinkJson.text(g, "profileId"), schedule(g), rules));
            }
            List<ConfigProfile> profiles = new ArrayList<>();
            for (JsonValue p : array(root, "profiles")) {
                profiles.add(new ConfigProfile(LinkJson.text(p, "id"), LinkJson.text(p, "name"),
                        values(p.get("values")), p.getBoolean("builtin", false)));
            }
            List<AccountFilter> filters = new ArrayList<>();
            for (JsonValue f : array(root, "filters")) {
                Map<String, String> criteria = new LinkedHashMap<>();
                for (JsonValue c = child(f, "criteria"); c != null; c = c.next) {
                    criteria.put(c.name, c.asString());
                }
                filters.add(new AccountFilter(LinkJson.text(f, "id"), LinkJson.text(f, "name"), criteria));
            }
            Map<PartyRole, Map<String, Object>> presets = new EnumMap<>(PartyRole.class);
            for (JsonValue r = child(root, "rolePresets"); r != null; r = r.next) {
                // Each key of the rolePresets object must be a PartyRole constant name, and its
                // object becomes that role's value map.
                presets.put(PartyRole.valueOf(r.name), values(r));
            }
            Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
            for (JsonValue c = child(root, "overrides"); c != null; c = c.next) {
                Map<String, OverrideEntry> entries = new LinkedHashMap<>();
                // Each member of a character's object is one override. Its key is the setting
                // name, and it holds a "value" and an "origin" naming an OverrideEntry.Origin
                // constant.
                for (JsonValue e = c.child; e != null; e = e.next) {
                    entries.put(e.name, new OverrideEntry(value(e.get("value")),
                            OverrideEntry.Origin.valueOf(LinkJson.text(e, "origin"))));
                }
                overrides.put(c.name, entries);
            }
            // The constructor takes groups before pools, which is the reverse of the order the
            // document lists them in.
            return new TopologySnapshot(groups, pools, profiles, filters, presets, overrides);
        } catch (RuntimeException e) {
            // This one message covers every refusal, so the caller cannot tell which field was
            // wrong.
            throw LinkException.bad("config document is not a fleet topology");
        }
    }

    private static void optional(StringBuilder out, String name, String value) {
        // The name is appended without quoting, so callers pass only fixed key names.
        if (value != null) out.append(",\"").append(name).append("\":").append(LinkJson.quote(value));
    }

    /**
     * A block's start and end minutes are written as plain numbers. read takes them back with
     * getInt, which throws when either is missing.
     */
    private static void schedule(StringBuilder out, Schedule schedule) {
        out.append('[');
        for (int i = 0; i < schedule.blocks().size(); i++) {
            ScheduleBlock b = schedule.blocks().get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":").append(LinkJson.quote(b.id()))
                    .append(",\"label\":").append(LinkJson.quote(b.label()))
                    .append(",\"start\":").append(b.startMinute())
                    .append(",\"end\":").append(b.endMinute());
            optional(out, "profileId", b.profileId());
            out.append(",\"values\":");
            values(out, b.values());
            out.append(",\"onStart\":");
            commands(out, b.onStart());
            out.append(",\"onEnd\":");
            commands(out, b.onEnd());
            out.append('}');
        }
        out.append(']');
    }

    /**
     * Only each command's type name is written, and commands() on the read side rebuilds a
     * ScheduleCommand from that type alone.
     */
    private static void commands(StringBuilder out, List<ScheduleCommand> commands) {
        out.append('[');
        for (int i = 0; i < commands.size(); i++) {
            if (i > 0) out.append(',');
            out.append(LinkJson.quote(commands.get(i).type().name()));
        }
        out.append(']');
    }

    /**
     * A trigger is written either as an alert cause or as a metric with its comparison and
     * threshold. rule(JsonValue) tells the two forms apart only by whether an "alert" key is
     * present.
     */
    private static void rule(StringBuilder out, ReactiveRule rule) {
        RuleTrigger t = rule.trigger();
        out.append("{\"id\":").append(LinkJson.quote(rule.id()))
                .append(",\"name\":").append(LinkJson.quote(rule.name()))
                .append(",\"enabled\":").append(rule.enabled())
                .append(",\"locked\":").append(rule.locked())
                .append(",\"reason\":").append(LinkJson.quote(rule.reason()))
                .append(",\"cooldownMs\":").append(rule.cooldownMs())
                .append(",\"trigger\":{");
        if (t.kind() == RuleTrigger.Kind.ALERT) {
            out.append("\"alert\":").append(LinkJson.quote(t.cause().name()));
        } else {
            out.append("\"metric\":").append(LinkJson.quote(t.metric().name()))
                    .append(",\"comparison\":").append(LinkJson.quote(t.comparison().name()))
                    .append(",\"threshold\":").append(t.threshold());
        }
        out.append("},\"actions\":[");
        for (int i = 0; i < rule.actions().size(); i++) {
            RuleAction a = rule.actions().get(i);
            if (i > 0) out.append(',');
            // A reconnect action is written as a marker object without a command, and the reader
            // checks this flag before it looks for "command".
            if (a.kind() == RuleAction.Kind.RECONNECT) {
                out.append("{\"reconnect\":true}");
            } else {
                out.append("{\"command\":").append(LinkJson.quote(a.type().name())).append(",\"args\":");
                values(out, new LinkedHashMap<String, Object>(a.args()));
                out.append('}');
            }
        }
        out.append("]}");
    }

    /**
     * Entries come out in the map's own iteration order, so a map without a stable order gives
     * text that can differ between writes.
     */
    private static void values(StringBuilder out, Map<String, Object> values) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) out.append(',');
            first = false;
            out.append(LinkJson.quote(e.getKey())).append(':');
            value(out, e.getValue());
        }
        out.append('}');
    }

    /** Boolean, Integer, String or int[], the only values a fleet config holds. */
    private static void value(StringBuilder out, Object value) {
        // Anything other than a String or an int[] goes through StringBuilder.append(Object).
        // Boolean and Integer therefore come out as true, false or bare digits.
        if (value instanceof String) {
            out.append(LinkJson.quote((String) value));
        } else if (value instanceof int[]) {
            int[] ints = (int[]) value;
            out.append('[');
            for (int i = 0; i < ints.length; i++) {
                if (i > 0) out.append(',');
                out.append(ints[i]);
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    /**
     * Numbers are narrowed through asLong and then Math.toIntExact. A stored 3.7 reads as 3, while
     * 3000000000 overflows int, throws ArithmeticException, and is refused as a bad document.
     * Objects and nulls match no case and throw.
     */
    private static Object value(JsonValue v) {
        if (v.isArray()) return v.asIntArray();
        if (v.isBoolean()) return v.asBoolean();
        if (v.isString()) return v.asString();
        if (v.isLong() || v.isDouble()) return Math.toIntExact(v.asLong());
        throw new IllegalArgumentException("unsupported config value");
    }

    private static Map<String, Object> values(JsonValue object) {
        Map<String, Object> out = new LinkedHashMap<>();
        // A missing object gives an empty map. The LinkedHashMap keeps the document's key order,
        // so rewriting the result gives the same order back.
        for (JsonValue v = object == null ? null : object.child; v != null; v = v.next) {
            out.put(v.name, value(v));
        }
        return out;
    }

    private static Schedule schedule(JsonValue owner) {
        List<ScheduleBlock> blocks = new ArrayList<>();
        // Both pools and groups carry their blocks under "schedule", so one reader serves both of
        // them.
        for (JsonValue b : array(owner, "schedule")) {
            blocks.add(new ScheduleBlock(LinkJson.text(b, "id"), LinkJson.text(b, "label"),
                    b.getInt("start"), b.getInt("end"), values(b.get("values")),
                    commands(b, "onStart"), commands(b, "onEnd"), LinkJson.text(b, "profileId")));
        }
        return new Schedule(blocks);
    }

    private static List<ScheduleCommand> commands(JsonValue block, String name) {
        List<ScheduleCommand> out = new ArrayList<>();
        for (JsonValue c : array(block, name)) out.add(new ScheduleCommand(AutoCommandType.valueOf(c.asString())));
        return out;
    }

    private static ReactiveRule rule(JsonValue r) {
        // A rule with no trigger object leaves t null, and the NullPointerException that follows
        // is refused as a bad document.
        JsonValue t = r.get("trigger");
        RuleTrigger trigger = t.has("alert")
                ? RuleTrigger.alert(AlertCause.valueOf(t.getString("alert")))
                : RuleTrigger.snapshot(RuleTrigger.Metric.valueOf(t.getString("metric")),
                        RuleTrigger.Comparison.valueOf(t.getString("comparison")), t.getInt("threshold"));
        List<RuleAction> actions = new ArrayList<>();
        for (JsonValue a : array(r, "actions")) {
            if (a.getBoolean("reconnect", false)) {
                actions.add(RuleAction.reconnect());
                continue;
            }
            Map<String, String> args = new LinkedHashMap<>();
            // Command arguments are read back as strings, whatever JSON type they were stored as.
            for (JsonValue arg = child(a, "args"); arg != null; arg = arg.next) args.put(arg.name, arg.asString());
            actions.add(RuleAction.command(AutoCommandType.valueOf(a.getString("command")), args));
        }
        // The enabled, locked and cooldownMs fields use the getters without a default, so a rule
        // missing any of them throws and the whole document is refused.
        return new ReactiveRule(LinkJson.text(r, "id"), LinkJson.text(r, "name"), r.getBoolean("enabled"),
                r.getBoolean("locked"), trigger, actions, LinkJson.text(r, "reason"), r.getLong("cooldownMs"));
    }

    /** The members of {@code name}'s array; a missing array has none. */
    private static List<JsonValue> array(JsonValue parent, String name) {
        List<JsonValue> out = new ArrayList<>();
        // The members are collected in document order, which keeps every list in read matching the
        // order write produced.
        for (JsonValue v = child(parent, name); v != null; v = v.next) out.add(v);
        return out;
    }

    private static JsonValue child(JsonValue parent, String name) {
        // This gives the first child of the named member, or null when the member is absent, which
        // ends the caller's loop at once.
        JsonValue v = parent.get(name);
        return v == null ? null : v.child;
    }
}

package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.torravia.multi.control.AutoCommandType;

/**
 * One step a fired {@link ReactiveRule} performs on the actor.
 *
 * <p>Two kinds: a control <b>command</b> of some {@link AutoCommandType} with optional
 * arguments, or a <b>reconnect</b> request, which carries no command payload.
 */
public final class RuleAction
{
    /**
     * Every reconnect action is this one instance; its type is null and its args are the empty
     * map.
     */
    private static final RuleAction RECONNECT = new RuleAction(Kind.RECONNECT, null, null);

    private final Kind kind;
    private final AutoCommandType type;
    private final Map<String, String> args;

    private RuleAction(Kind kind, AutoCommandType type, Map<String, String> args)
    {
        this.kind = kind;
        this.type = type;
        // Null or empty args collapse to the shared empty map. Otherwise they are copied in
        // insertion order and wrapped unmodifiable, so later edits by the caller do not show
        // through.
        this.args = args == null || args.isEmpty()
            ? Collections.<String, String>emptyMap()
            : Collections.unmodifiableMap(new LinkedHashMap<>(args));
    }

    /**
     * Command factory without args.
     *
     * @param type required non-null command taxonomy value
     * @return command action
     */
    public static RuleAction command(AutoCommandType type)
    {
        return command(type, null);
    }

    /**
     * Command factory with immutable defensive-copied args.
     *
     * @param type required non-null command taxonomy value
     * @param args optional argument map
     * @return command action
     */
    public static RuleAction command(AutoCommandType type, Map<String, String> args)
    {
        // A null type is rejected here because describe switches on type, and a switch on a null
        // enum throws NullPointerException.
        if (type == null)
        {
            throw new IllegalArgumentException("type must not be null");
        }
        return new RuleAction(Kind.COMMAND, type, args);
    }

    /**
     * Shared reconnect action instance; carries no command payload.
     *
     * @return canonical reconnect action
     */
    public static RuleAction reconnect()
    {
        return RECONNECT;
    }

    /**
     * @return immutable command args; reconnect returns empty
     */
    public Map<String, String> args()
    {
        return args;
    }

    /**
     * @return Vietnamese operator-facing label for this action; the command type's name
     *         for commands without a label
     */
    public String describe()
    {
        // Reconnect is checked first because its type is null and must not reach the switch.
        if (kind == Kind.RECONNECT)
        {
            return "kết nối lại";
        }
        switch (type)
        {
            case GO_VILLAGE:
                return "về làng";
            case SELL_TRASH_NOW:
                return "bán rác";
            case PAUSE_AUTO:
                return "tạm dừng Auto";
            case RESUME_AUTO:
                return "tiếp tục Auto";
            case STOP_AUTO:
                return "dừng Auto";
            case RESUME_AUTO_AT_SAVED_POINT:
                return "quay về điểm đã lưu";
            case RESUME_AUTO_AT_CURRENT_POS:
                return "tiếp tục tại chỗ";
            case FOLLOW_LEADER_ZONE:
                return "theo khu của trưởng nhóm";
            case LOGOUT:
                return "đăng xuất";
            // A command type without its own label falls back to its enum constant name.
            default:
                return type.name();
        }
    }

    /**
     * @return action family; {@link Kind#COMMAND} carries a non-null type,
     *         {@link Kind#RECONNECT} does not
     */
    public Kind kind()
    {
        return kind;
    }

    /**
     * @return command taxonomy value, or {@code null} for the non-command reconnect action
     */
    public AutoCommandType type()
    {
        return type;
    }

    public enum Kind
    {
        COMMAND, RECONNECT
    }
}

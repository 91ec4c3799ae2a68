/*
 * Publishes a fixed, read-only table of command types, giving the argument names each one requires
 * and the ones it accepts optionally. The table is built once when the class loads, using the spec
 * and list helpers. Each CommandSpec keeps its two name lists and asks CommandPolicy whether agent
 * use of its type needs confirmation.
 */
package xyz.torravia.multi.control;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Static descriptor of the supported commands and their arguments. */
public final class ControlCapabilities {
  private ControlCapabilities() {}

  /**
   * Callers get the entries from commands() in this order. An entry with two empty lists, such as
   * STOP_AUTO, takes no arguments. START_MAIN_QUEST requires allocMode and accepts nine optional
   * keys.
   */
  private static final List<CommandSpec> COMMANDS =
      Collections.unmodifiableList(
          Arrays.asList(
              spec(AutoCommandType.START_HUNT, list("mode"), list("targetMobId")),
              spec(AutoCommandType.STOP_AUTO, list(), list()),
              spec(AutoCommandType.PAUSE_AUTO, list(), list()),
              spec(AutoCommandType.RESUME_AUTO, list(), list()),
              spec(AutoCommandType.GO_VILLAGE, list(), list()),
              spec(AutoCommandType.CHANGE_ZONE, list("zoneId"), list()),
              spec(
                  AutoCommandType.FOLLOW_LEADER_ZONE,
                  list(),
                  list("mapId", "zoneId", "x", "y")),
              spec(AutoCommandType.SELL_TRASH_NOW, list(), list()),
              spec(AutoCommandType.SET_MANUAL_OVERRIDE, list("mode"), list()),
              spec(AutoCommandType.RESUME_AUTO_AT_CURRENT_POS, list(), list()),
              spec(AutoCommandType.RESUME_AUTO_AT_SAVED_POINT, list(), list()),
              spec(AutoCommandType.SEND_CHAT, list("channel", "text"), list("target")),
              spec(AutoCommandType.REQUEST_INVENTORY, list(), list()),
              spec(AutoCommandType.LOGOUT, list(), list()),
              spec(
                  AutoCommandType.SYNC_PARTY_ROSTER,
                  list(),
                  list("leader", "members", "autoInvite")),
              spec(AutoCommandType.FORM_POOL_PARTY, list(), list("leader", "members")),
              spec(AutoCommandType.CHANGE_PARTY_LEADER, list("targetName"), list()),
              spec(AutoCommandType.LEAVE_POOL_PARTY, list(), list("kickName")),
              spec(
                  AutoCommandType.START_MAIN_QUEST,
                  list("allocMode"),
                  list(
                      "classId",
                      "strPct",
                      "agiPct",
                      "intPct",
                      "staPct",
                      "buyWoodenSword",
                      "buyMask",
                      "buyExpBoost",
                      "resumeSaved"))));

  /**
   * Returns the same unmodifiable list on every call.
   */
  public static List<CommandSpec> commands() {
    return COMMANDS;
  }

  /**
   * Returns a fixed-size list backed by the varargs array. Calling list() with no names gives an
   * empty list.
   */
  private static List<String> list(String... names) {
    return Arrays.asList(names);
  }

  private static CommandSpec spec(
      AutoCommandType type,
      List<String> requiredArgs,
      List<String> optionalArgs) {
    return new CommandSpec(type, requiredArgs, optionalArgs);
  }

  /**
   * One row of the table: a type plus its required and optional argument names.
   */
  public static final class CommandSpec {
    private final AutoCommandType type;
    private final List<String> requiredArgs;
    private final List<String> optionalArgs;

    public CommandSpec(
        AutoCommandType type,
        List<String> requiredArgs,
        List<String> optionalArgs) {
      this.type = type;
      this.requiredArgs = ImmutableLists.copyOf(requiredArgs);
      this.optionalArgs = ImmutableLists.copyOf(optionalArgs);
    }

    /**
     * Looked up in CommandPolicy on each call rather than stored, so the two stay in step. The
     * result is true for LOGOUT, SEND_CHAT and SET_MANUAL_OVERRIDE.
     */
    public boolean confirmWhenAgent() {
      return CommandPolicy.CONFIRM_WHEN_AGENT.contains(type);
    }

    public List<String> optionalArgs() {
      return optionalArgs;
    }

    public List<String> requiredArgs() {
      return requiredArgs;
    }

    public AutoCommandType type() {
      return type;
    }
  }
}

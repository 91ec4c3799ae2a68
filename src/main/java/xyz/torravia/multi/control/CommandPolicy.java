/*
 * Static checks on command origin. User-only types are refused from any other origin. Agent-issued
 * commands of certain types, and every agent-issued config patch, need confirmation.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Origin and confirmation rules for slot commands. */
public final class CommandPolicy {
  private CommandPolicy() {}

  /**
   * These types need confirmation only when the agent sends them. The same types sent by the user
   * pass without it.
   */
  public static final Set<AutoCommandType> CONFIRM_WHEN_AGENT =
      Collections.unmodifiableSet(
          EnumSet.of(
              AutoCommandType.LOGOUT,
              AutoCommandType.SEND_CHAT,
              AutoCommandType.SET_MANUAL_OVERRIDE));

  /** Commands the agent may never issue. */
  public static final Set<AutoCommandType> USER_ONLY_COMMANDS =
      Collections.unmodifiableSet(EnumSet.of(AutoCommandType.START_MAIN_QUEST));

  /**
   * Null is refused. START_MAIN_QUEST passes only from USER, and every other type passes from any
   * origin.
   */
  public static boolean isAllowedOrigin(AutoCommand command) {
    if (command == null) {
      return false;
    }
    if (isUserOnly(command.type())) {
      return command.origin() == CommandOrigin.USER;
    }
    return true;
  }

  public static boolean isUserOnly(AutoCommandType type) {
    return type != null && USER_ONLY_COMMANDS.contains(type);
  }

  public static boolean needsConfirmation(AutoCommand command) {
    return command.origin() == CommandOrigin.AGENT
        && CONFIRM_WHEN_AGENT.contains(command.type());
  }

  /**
   * Any agent patch needs confirmation, whatever keys it changes.
   */
  public static boolean needsConfirmation(AutoConfigPatch patch) {
    return patch.origin() == CommandOrigin.AGENT;
  }
}

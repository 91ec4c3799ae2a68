/*
 * Carries one command for a slot: a type, string arguments, the origin that issued it and an
 * optional reason. Construction checks the type, id and origin and keeps an unmodifiable copy of
 * the arguments, so later edits to the caller's map do not reach the command.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AutoCommand {
  private final String commandId;
  private final int slot;
  private final AutoCommandType type;
  private final Map<String, String> args;
  private final CommandOrigin origin;
  private final String reason;

  /**
   * Shorthand for a command from USER with no reason.
   */
  public AutoCommand(String commandId, int slot, AutoCommandType type, Map<String, String> args) {
    this(commandId, slot, type, args, CommandOrigin.USER, null);
  }

  public AutoCommand(
      String commandId,
      int slot,
      AutoCommandType type,
      Map<String, String> args,
      CommandOrigin origin,
      String reason) {
    if (type == null) {
      throw new IllegalArgumentException("type must not be null");
    }
    this.commandId = Commands.requireId(commandId);
    this.slot = slot;
    this.type = type;
    // Null or empty args both become the shared empty map. Otherwise the LinkedHashMap copy keeps
    // the caller's iteration order.
    this.args = args == null || args.isEmpty()
        ? Collections.<String, String>emptyMap()
        : Collections.unmodifiableMap(new LinkedHashMap<>(args));
    if (origin == null) {
      throw new IllegalArgumentException("origin must not be null");
    }
    this.origin = origin;
    this.reason = reason;
  }

  /**
   * Returns null for a key that is absent.
   */
  public String arg(String key) {
    return args.get(key);
  }

  public Map<String, String> args() {
    return args;
  }

  public String commandId() {
    return commandId;
  }

  public CommandOrigin origin() {
    return origin;
  }

  public String reason() {
    return reason;
  }

  public int slot() {
    return slot;
  }

  public AutoCommandType type() {
    return type;
  }
}

/*
 * Shared check that rejects a null or empty command id and otherwise returns the id unchanged.
 */
package xyz.torravia.multi.control;

final class Commands {
  private Commands() {}

  public static String requireId(String id) {
    if (id == null || id.isEmpty()) {
      throw new IllegalArgumentException("commandId must be non-empty");
    }
    return id;
  }
}

/*
 * Holds one immutable alert for a slot: its id, tier, cause, raise and clear times in
 * milliseconds, and a detail text. A clear time of zero marks the alert as still active.
 */
package xyz.torravia.multi.control;

/** Immutable slot alert. */
public final class AlertEvent {
  /**
   * Must be non-empty, and the constructor throws on a null or empty id.
   */
  private final String alertId;
  private final int slot;
  private final int tier;
  private final AlertCause cause;
  private final long raisedAtMs;
  private final long clearedAtMs;
  private final String detail;

  public AlertEvent(
      String alertId,
      int slot,
      int tier,
      AlertCause cause,
      long raisedAtMs,
      long clearedAtMs,
      String detail) {
    if (alertId == null || alertId.isEmpty()) {
      throw new IllegalArgumentException("alertId must be non-empty");
    }
    if (cause == null) {
      throw new IllegalArgumentException("cause must not be null");
    }
    // Tier is passed in and only range-checked, so it may differ from the cause's default tier.
    if (tier < 1 || tier > 3) {
      throw new IllegalArgumentException("tier must be 1, 2 or 3: " + tier);
    }
    this.alertId = alertId;
    this.slot = slot;
    this.tier = tier;
    this.cause = cause;
    this.raisedAtMs = raisedAtMs;
    this.clearedAtMs = clearedAtMs;
    // A null detail becomes an empty string, so detail() never returns null.
    this.detail = detail == null ? "" : detail;
  }

  /** True while the alert has not been cleared (clearedAtMs == 0). */
  public boolean active() {
    return clearedAtMs == 0L;
  }

  public String alertId() {
    return alertId;
  }

  public AlertCause cause() {
    return cause;
  }

  public long clearedAtMs() {
    return clearedAtMs;
  }

  public String detail() {
    return detail;
  }

  public long raisedAtMs() {
    return raisedAtMs;
  }

  public int slot() {
    return slot;
  }

  public int tier() {
    return tier;
  }
}

/*
 * Enumerates slot alert causes, each with a default tier from 1 to 3, and the two rescue checks
 * below work from these causes.
 */
package xyz.torravia.multi.control;

/** Slot alert causes. */
public enum AlertCause {
  RECONNECTING(1),
  ZONE_CHANGED_BY_SERVER(1),
  BAG_NEARLY_FULL(2),
  NO_FOOD(2),
  NO_POTION(2),
  LEADER_ZONE_MISMATCH(2),
  SLOT_EXPIRING(2),
  DISCONNECTED(3),
  DEATH_LOOP(3),
  DIALOG_STUCK(3),
  CAPTCHA(3),
  SLOT_REVOKED(3),
  SESSION_CRASHED(3);

  private final int defaultTier;

  private AlertCause(int defaultTier) {
    this.defaultTier = defaultTier;
  }

  public int defaultTier() {
    return defaultTier;
  }

  /**
   * Only tier 3 causes block: CAPTCHA does, and BAG_NEARLY_FULL at tier 2 does not.
   */
  public boolean isBlockingRescue() {
    return defaultTier >= 3;
  }

  /**
   * Tier does not decide this. Tier-2 NO_FOOD is not an incident, while tier-2 SLOT_EXPIRING is.
   */
  public boolean isRescueIncident() {
    switch (this) {
      case RECONNECTING:
      case ZONE_CHANGED_BY_SERVER:
      case NO_FOOD:
      case NO_POTION:
        return false;
      default:
        return true;
    }
  }
}

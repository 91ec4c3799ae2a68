/*
 * Collects per-account alert inputs that one party sets and another reads: flags, timestamps,
 * counters and inventory levels. These sit in volatile fields, so each setter's write is visible
 * to readers on other threads without locking. Only the death times differ: they go into a fixed
 * ring holding the 16 most recent. The ring is guarded by the object's monitor because recording
 * one death updates three fields together.
 */
package xyz.torravia.multi.fleet;

public final class AlertSignals {
  private static final int DEATH_MEMORY = 16;
  private volatile boolean captcha;
  private volatile boolean crashed;
  private final long[] deaths = new long[DEATH_MEMORY];
  /**
   * deathNext is the slot the next death overwrites; deathCount stops at DEATH_MEMORY once the
   * ring is full.
   */
  private int deathNext;
  private int deathCount;
  private volatile long expiresAtMs;
  private volatile int failedReconnects;
  private volatile long zoneChangeExpectedUntilMs;
  private volatile boolean tokenRevoked;
  /**
   * Stays -1 until leaderZoneId(int) is first called.
   */
  private volatile int leaderZoneId = -1;
  private volatile int hpPotions;
  private volatile int mpPotions;
  private volatile int foodItems;
  private volatile boolean hpPotionsWanted;
  private volatile boolean mpPotionsWanted;
  private volatile boolean foodWanted;
  private volatile boolean revoked;

  public void captcha(boolean detected) {
    this.captcha = detected;
  }

  public void crashed(boolean crashed) {
    this.crashed = crashed;
  }

  public synchronized void recordDeath(long atMs) {
    deaths[deathNext] = atMs;
    // Wraps around: the 17th death lands in slot 0, replacing the oldest, and deathNext becomes 1.
    deathNext = (deathNext + 1) % DEATH_MEMORY;
    if (deathCount < DEATH_MEMORY) {
      deathCount++;
    }
  }

  public synchronized int deathsSince(long sinceMs) {
    int n = 0;
    // Before the ring fills, slots 0 to deathCount-1 are exactly the recorded deaths, because
    // writing starts at slot 0. Once it is full, all 16 slots are scanned, so their order does not
    // matter. With deaths at 100, 200 and 300 and sinceMs 200, the result is 2.
    for (int i = 0; i < deathCount; i++) {
      if (deaths[i] >= sinceMs) {
        n++;
      }
    }
    return n;
  }

  public void expiresAtMs(long atMs) {
    this.expiresAtMs = atMs;
  }

  public void failedReconnects(int n) {
    this.failedReconnects = n;
  }

  public void zoneChangeExpectedUntil(long untilMs) {
    this.zoneChangeExpectedUntilMs = untilMs;
  }

  public void tokenRevoked(boolean revoked) {
    this.tokenRevoked = revoked;
  }

  public void leaderZoneId(int zoneId) {
    this.leaderZoneId = zoneId;
  }

  public void stock(int hpPotions, int mpPotions, int foodItems) {
    this.hpPotions = hpPotions;
    this.mpPotions = mpPotions;
    this.foodItems = foodItems;
  }

  public void wanted(boolean autoHpPotion, boolean autoMpPotion, boolean autoFood) {
    this.hpPotionsWanted = autoHpPotion;
    this.mpPotionsWanted = autoMpPotion;
    this.foodWanted = autoFood;
  }

  public void revoked(boolean revoked) {
    this.revoked = revoked;
  }

  public boolean captcha() {
    return captcha;
  }

  public boolean crashed() {
    return crashed;
  }

  public long expiresAtMs() {
    return expiresAtMs;
  }

  public int failedReconnects() {
    return failedReconnects;
  }

  public long zoneChangeExpectedUntilMs() {
    return zoneChangeExpectedUntilMs;
  }

  public boolean tokenRevoked() {
    return tokenRevoked;
  }

  public int leaderZoneId() {
    return leaderZoneId;
  }

  public int hpPotions() {
    return hpPotions;
  }

  public int mpPotions() {
    return mpPotions;
  }

  public int foodItems() {
    return foodItems;
  }

  public boolean hpPotionsWanted() {
    return hpPotionsWanted;
  }

  public boolean mpPotionsWanted() {
    return mpPotionsWanted;
  }

  public boolean foodWanted() {
    return foodWanted;
  }

  public boolean revoked() {
    return revoked;
  }
}

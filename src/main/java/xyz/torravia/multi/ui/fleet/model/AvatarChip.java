package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Chip avatar mini trong slot runner. */
public final class AvatarChip {
  /** accountId dùng để lấy ảnh qua {@link AvatarSource}. */
  public final String accountId;
  public final FleetTone tone;   // màu viền
  public final boolean lead;     // avatar đội trưởng
  /**
   * accountId and tone are required, and a null throws NullPointerException.
   */
  public AvatarChip(final String accountId, final FleetTone tone, final boolean lead) {
    Objects.requireNonNull(accountId, "accountId");
    this.accountId = accountId;
    Objects.requireNonNull(tone, "tone");
    this.tone = tone;
    this.lead = lead;
  }
}

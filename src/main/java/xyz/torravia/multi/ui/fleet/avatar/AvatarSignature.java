package xyz.torravia.multi.ui.fleet.avatar;

/** Chữ ký live frame: ghép bốn giá trị 16 bit thành một số 64 bit. */
final class AvatarSignature {
  private AvatarSignature() {}

  /**
   * Bits 0-15 hold headPart, 16-31 bodyPart, 32-47 legPart and 48-63 weaponPart. Each value
   * wraps to 16 bits.
   */
  public static long of(int headPart, int bodyPart, int legPart, int weaponPart) {
    return (bodyPart & 0xffffL) << 16
        | (headPart & 0xffffL)
        | (legPart & 0xffffL) << 32
        | (weaponPart & 0xffffL) << 48;
  }
}

package xyz.torravia.multi.ui.fleet.avatar;

/** Chữ ký live frame: ghép bốn giá trị 16 bit thành một số 64 bit. */
final class AvatarSignature {
  private AvatarSignature() {}

  /**
   * Bits 0-15 hold x, 16-31 y, 32-47 zoneId and 48-63 facing. Each value wraps to 16 bits.
   */
  public static long of(int x, int y, int zoneId, int facing) {
    return ((long) y & 0xffffL) << 16
        | ((long) x & 0xffffL)
        | ((long) zoneId & 0xffffL) << 32
        | ((long) facing & 0xffffL) << 48;
  }
}

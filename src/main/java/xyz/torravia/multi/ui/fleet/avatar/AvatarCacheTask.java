/*
 * Carries one deferred AvatarCache call as a Runnable, with cache, entry and payload fixed at
 * construction. run dispatches on kind. The payload must be an int[] for kind 0 and an AvatarPort
 * for any other kind, or the cast throws ClassCastException.
 */
package xyz.torravia.multi.ui.fleet.avatar;

/** kind 0: lưu ảnh đã chụp; còn lại: chụp khung hình live qua port. */
public final class AvatarCacheTask implements Runnable {
  public final int kind;

  public final AvatarCache cache;

  public final AvatarCache.Entry entry;

  public final Object payload;

  public AvatarCacheTask(
      final AvatarCache cache,
      final AvatarCache.Entry entry,
      final Object payload,
      final int kind) {
    this.kind = kind;
    this.cache = cache;
    this.entry = entry;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AvatarCache.saveCapture(cache, entry, (int[]) payload);
        break;
      default:
        AvatarCache.captureLiveFrame(cache, entry, (AvatarPort) payload);
        break;
    }
  }
}

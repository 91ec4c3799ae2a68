package xyz.torravia.multi.ui.fleet.avatar;

/**
 * Cổng capture avatar do core cung cấp.
 */
public interface AvatarPort {
  /** Chụp viewport game. */
  AvatarCapture capture();

  /** Đẩy tác vụ để chạy sau. */
  void post(Runnable task);
}

package xyz.torravia.multi.ui.fleet.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Nguồn ảnh avatar theo accountId.
 */
public interface AvatarSource {
  /** Vùng ảnh avatar của tài khoản. */
  TextureRegion avatar(String accountId);
}

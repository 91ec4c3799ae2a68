package xyz.torravia.multi.ui.fleet.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Khung hình live của các phiên đang stage, theo slot.
 */
public interface StageFrames {
  /** Khung hình mới nhất của slot; null khi slot chưa có khung hình live. */
  TextureRegion frame(int slot);
}
